/*
 * Checks three small value helpers. LazyImpl runs its supplier once even when it yields null, and
 * Pair compares and hashes by both components. Result tells a Failure wrapper from a plain success
 * value through static checks on the raw object.
 */
package app.util.functional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

/** Lazy computes once, Pair compares by value, Result tells failures from values. */
public class FunctionalTest {

    @Test
    public void lazyComputesOnceAndCachesNull() {
        AtomicInteger calls = new AtomicInteger();
        // The counter records every supplier call, so a second computation would show up as 2.
        LazyImpl<String> lazy = new LazyImpl<>(() -> {
            calls.incrementAndGet();
            return null;
        }, null);
        assertFalse(lazy.isInitialized());
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertNull(lazy.getValue());
        // The second get must reuse the stored null rather than treat null as not yet computed.
        assertNull(lazy.getValue());
        assertEquals(1, calls.get());
        assertTrue(lazy.isInitialized());
        assertEquals("null", lazy.toString());
    }

    @Test
    public void pairEqualityHashAndText() {
        Pair<String, Integer> pair = new Pair<>("a", 1);
        assertEquals(new Pair<>("a", 1), pair);
        assertFalse(pair.equals(new Pair<>("a", 2)));
        assertEquals(new Pair<>("a", 1).hashCode(), pair.hashCode());
        // The exact value 67 pins how the two component hashes combine, so changing that
        // combination fails here.
        assertEquals(67, new Pair<>(2, 5).hashCode());
        assertEquals("(a, 1)", pair.toString());
        assertEquals(Integer.valueOf(1), pair.component2());
    }

    @Test
    public void resultFailureAndSuccess() {
        IllegalStateException e = new IllegalStateException("x");
        // The Failure is held as a plain Object because Result's static checks take the raw value.
        Object failure = new Result.Failure(e);
        assertTrue(Result.isFailure(failure));
        assertSame(e, Result.exceptionOrNull(failure));
        assertEquals(new Result.Failure(e), failure);
        Object success = Result.success("v");
        assertTrue(Result.isSuccess(success));
        // A success value is not a Failure, so there is no exception to hand back.
        assertNull(Result.exceptionOrNull(success));
    }
}
