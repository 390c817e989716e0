package app.keys;

import app.keys.f_2;
import u2.l_2;
import v2.g_2;

public abstract class ElementKey<B extends f_2.b_2, E extends B> implements f_2.c_2<E> {
    private final f_2.c_2<?> baseKey;
    private final l_2<f_2.b_2, E> safeCast;

    public ElementKey(f_2.c_2<B> baseKey, l_2<? super f_2.b_2, ? extends E> safeCast) {
        g_2.e(baseKey, "baseKey");
        g_2.e(safeCast, "safeCast");
        this.safeCast = (l_2<f_2.b_2, E>) (l_2) safeCast;
        // Unwraps a key built on another ElementKey, so baseKey is always the root key and
        // matchesKey accepts that root however deeply keys are nested.
        this.baseKey = baseKey instanceof ElementKey ? ((ElementKey) baseKey).baseKey : baseKey;
    }

    public final boolean matchesKey(f_2.c_2<?> key) {
        g_2.e(key, "key");
        return key == this || this.baseKey == key;
    }

    public final E castElement(f_2.b_2 element) {
        g_2.e(element, "element");
        return (E) this.safeCast.d(element);
    }
}
