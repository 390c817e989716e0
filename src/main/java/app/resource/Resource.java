package app.resource;

/**
 * A decoded value together with its size, released by recycle.
 */
public interface Resource<T> {
    T getData();

    Class<T> getResourceClass();

    int getSize();

    void recycle();
}
