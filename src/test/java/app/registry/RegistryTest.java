/*
 * Exercises three class-keyed lookups. One is a cache that stores a failed lookup as a marker
 * instead of leaving it absent. Another is a registry that groups entries in named buckets and
 * searches them in bucket order. The last is an encoder list matched by assignability. Each test
 * builds its own registry, so no state crosses tests.
 */
package app.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.options.ResourceDecoder;
import com.bumptech.glide.load.Encoder;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

/** Lookups by class: known-miss marking, bucket priority and assignable matching. */
public class RegistryTest {

    @Test
    public void loadPathCacheMarksKnownMisses() {
        LoadPathCache cache = new LoadPathCache();
        assertNull(cache.get(String.class, Object.class, Object.class));
        // Storing null records a known miss. The next get returns a marker that isEmptyPath
        // recognises, not null, so a caller can tell a known miss from a key never tried.
        cache.put(String.class, Object.class, Object.class, null);
        assertTrue(cache.isEmptyPath(cache.get(String.class, Object.class, Object.class)));
        // Only the exact key triple is marked, so a different data class still misses.
        assertNull(cache.get(Integer.class, Object.class, Object.class));
    }

    @Test
    public void bucketRegistryOrdersByBucketAndMatchesSubtypes() {
        BucketRegistry registry = new BucketRegistry();
        ResourceDecoder<Object, String> toString = decoder();
        ResourceDecoder<Object, Integer> toInt = decoder();
        registry.register("Bitmap", toString, Object.class, String.class);
        registry.register("Gif", toInt, Object.class, Integer.class);
        // Integer is an Object and String is a CharSequence, so only the Object-to-String decoder
        // qualifies. The Integer output is not a CharSequence and is dropped.
        assertEquals(Collections.singletonList(String.class), registry.findOutputClasses(Integer.class, CharSequence.class));
        assertEquals(Arrays.asList(toString, toInt), registry.<Object, Object>findDecoders(Object.class, Object.class));
        // Naming only Gif moves it to the front, and Bitmap, left out of the list, still follows
        // it.
        registry.reorderKeys(Collections.singletonList("Gif"));
        assertEquals(Arrays.asList(toInt, toString), registry.<Object, Object>findDecoders(Object.class, Object.class));
    }

    @Test
    public void encoderRegistryFindsTheFirstAssignableEncoder() {
        EncoderRegistry registry = new EncoderRegistry();
        Encoder<CharSequence> encoder = (data, file, options) -> true;
        registry.register(CharSequence.class, encoder);
        // The encoder was registered for CharSequence, so a String request finds that same
        // instance by assignability.
        assertSame(encoder, registry.findEncoder(String.class));
        assertNull(registry.findEncoder(Integer.class));
    }

    @SuppressWarnings("unchecked")
    private static <T, R> ResourceDecoder<T, R> decoder() {
        return new ResourceDecoder<T, R>() {
            @Override public boolean handles(T source, app.options.Options options) { return true; }
            @Override public app.resource.Resource<R> decode(T source, int w, int h, app.options.Options o) { return null; }
        };
    }
}
