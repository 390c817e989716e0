/*
 * Checks that an ElementKey matches the key it wraps, even through a key that wraps a key, and
 * that its cast function keeps only Sub instances.
 */
package app.keys;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A polymorphic key matches its root key and casts only elements of its own type. */
public class ElementKeyTest {

    static class Base implements ElementContext.Element {}

    static class Sub extends Base {}

    static class SubKey extends ElementKey<Base, Sub> {
        SubKey(ElementContext.Key<Base> base) {
            // Returns null for any element that is not a Sub, and castElement hands that null
            // back.
            super(base, e -> e instanceof Sub ? (Sub) e : null);
        }
    }

    @Test
    public void matchesRootKeyThroughNestingAndCastsByType() {
        ElementContext.Key<Base> root = new ElementContext.Key<Base>() {};
        SubKey key = new SubKey(root);
        @SuppressWarnings({"unchecked", "rawtypes"})
        SubKey nested = new SubKey((ElementContext.Key) key);
        assertTrue(nested.matchesKey(root));
        assertTrue(key.matchesKey(key));
        assertFalse(key.matchesKey(new ElementContext.Key<Base>() {}));
        Sub sub = new Sub();
        assertSame(sub, key.castElement(sub));
        assertNull(key.castElement(new Base()));
    }
}
