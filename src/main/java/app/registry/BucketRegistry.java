/*
 * Stores decoders under named buckets and reports which registered decoders, or which output
 * types, fit a requested input and output type. Buckets are searched in the order of the keys
 * list, and entries within a bucket in the order they were added, so earlier keys and earlier
 * registrations come first in results. The keys list and the bucket map are shared state guarded
 * by the instance lock, which every public method holds. reorderKeys changes priority without
 * touching bucket contents.
 */
package app.registry;

import app.options.ResourceDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ordered bucket registry.
 * Preserves registration order within buckets and maintains a top-level ordered key list to
 * define matching priority.
 */
public class BucketRegistry {
    /**
     * Priority order of buckets; after reorderKeys it may hold keys that have no bucket yet.
     */
    private final List<String> keys = new ArrayList<>();
    private final Map<String, List<DecoderEntry<?, ?>>> buckets = new HashMap<>();

    /**
     * A key is added on first use, so a new bucket goes to the end of the priority order.
     */
    private synchronized List<DecoderEntry<?, ?>> getOrCreateBucket(String bucket) {
        if (!keys.contains(bucket)) {
            keys.add(bucket);
        }
        List<DecoderEntry<?, ?>> entries = buckets.get(bucket);
        if (entries == null) {
            entries = new ArrayList<>();
            buckets.put(bucket, entries);
        }
        return entries;
    }

    public synchronized <T, R> void register(String bucket, ResourceDecoder<T, R> decoder, Class<T> inputClass, Class<R> outputClass) {
        getOrCreateBucket(bucket).add(new DecoderEntry<>(inputClass, outputClass, decoder));
    }

    public synchronized <T, R> List<ResourceDecoder<T, R>> findDecoders(Class<T> inputClass, Class<R> outputClass) {
        List<ResourceDecoder<T, R>> matchedDecoders = new ArrayList<>();

        // Keys without a bucket, which reorderKeys can add, are skipped here and in
        // findOutputClasses.
        for (String key : keys) {
            List<DecoderEntry<?, ?>> bucketEntries = buckets.get(key);
            if (bucketEntries == null) {
                continue;
            }
            for (DecoderEntry<?, ?> entry : bucketEntries) {
                if (entry.handles(inputClass, outputClass)) {
                    @SuppressWarnings("unchecked")
                    ResourceDecoder<T, R> decoder = (ResourceDecoder<T, R>) entry.decoder;
                    matchedDecoders.add(decoder);
                }
            }
        }

        return matchedDecoders;
    }

    /**
     * Uses the same matching as findDecoders but returns each output type once, at the position
     * of its first match.
     */
    public synchronized <T, R> List<Class<R>> findOutputClasses(Class<T> inputClass, Class<R> outputClass) {
        List<Class<R>> matchedClasses = new ArrayList<>();

        for (String key : keys) {
            List<DecoderEntry<?, ?>> bucketEntries = buckets.get(key);
            if (bucketEntries == null) {
                continue;
            }
            for (DecoderEntry<?, ?> entry : bucketEntries) {
                if (!entry.handles(inputClass, outputClass)) {
                    continue;
                }
                // The entry's own registered output type is collected, not the requested one.
                @SuppressWarnings("unchecked")
                Class<R> entryOutputClass = (Class<R>) entry.outputType;
                if (!matchedClasses.contains(entryOutputClass)) {
                    matchedClasses.add(entryOutputClass);
                }
            }
        }

        return matchedClasses;
    }

    /**
     * Listed keys go first in the given order, then the remaining old keys in their old order; for
     * example keys a, b, c reordered with c, x become c, x, a, b, and x is skipped by lookups
     * until something is registered under it.
     */
    public synchronized void reorderKeys(List<String> reordered) {
        final List<String> snapshot = new ArrayList<>(keys);
        keys.clear();
        keys.addAll(reordered);
        for (String key : snapshot) {
            if (!reordered.contains(key)) {
                keys.add(key);
            }
        }
    }

    private static class DecoderEntry<T, R> {
        private final Class<T> inputType;

        final ResourceDecoder<T, R> decoder;
        final Class<R> outputType;

        public DecoderEntry(Class<T> input, Class<R> output, ResourceDecoder<T, R> decoder) {
            this.inputType = input;
            this.outputType = output;
            this.decoder = decoder;
        }

        /**
         * Matches when the request is narrower on input and wider on output; for example an entry
         * for Object to String matches a request for Integer to CharSequence.
         */
        public boolean handles(Class<?> inputClass, Class<?> outputClass) {
            return inputType.isAssignableFrom(inputClass) &&
                   outputClass.isAssignableFrom(outputType);
        }
    }
}
