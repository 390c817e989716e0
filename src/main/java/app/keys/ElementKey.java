/*
 * A context key for a subtype element that stands in for a base key. It matches either itself or
 * the root base key, and it turns a matched element into the subtype through the cast function it
 * is given.
 */
package app.keys;

import java.util.function.Function;

import runtime.Checks;

public abstract class ElementKey<B extends ElementContext.Element, E extends B> implements ElementContext.Key<E> {
    private final ElementContext.Key<?> baseKey;
    private final Function<ElementContext.Element, E> safeCast;

    public ElementKey(ElementContext.Key<B> baseKey, Function<? super ElementContext.Element, ? extends E> safeCast) {
        Checks.checkParameterNotNull(baseKey, "baseKey");
        Checks.checkParameterNotNull(safeCast, "safeCast");
        this.safeCast = (Function<ElementContext.Element, E>) (Function) safeCast;
        // When the base key is itself an ElementKey, that key's stored base is kept instead, so a
        // chain of these keys resolves to one root key.
        this.baseKey = baseKey instanceof ElementKey ? ((ElementKey) baseKey).baseKey : baseKey;
    }

    public final boolean matchesKey(ElementContext.Key<?> key) {
        Checks.checkParameterNotNull(key, "key");
        return key == this || this.baseKey == key;
    }

    public final E castElement(ElementContext.Element element) {
        Checks.checkParameterNotNull(element, "element");
        return this.safeCast.apply(element);
    }
}
