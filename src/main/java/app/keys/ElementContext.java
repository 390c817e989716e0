package app.keys;

/**
 * A context made of elements, each found by its key.
 */
public interface ElementContext {
    interface Element {
    }

    interface Key<E extends Element> {
    }
}
