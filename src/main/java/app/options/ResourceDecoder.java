package app.options;

import java.io.IOException;

import app.resource.Resource;

/**
 * Decodes a resource of type R from data of type T.
 */
public interface ResourceDecoder<T, R> {
    boolean handles(T source, Options options) throws IOException;

    Resource<R> decode(T source, int width, int height, Options options) throws IOException;
}
