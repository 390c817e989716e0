/*
 * Checks that the platform helper's addSuppressed fills the standard suppressed list, and that the
 * shared random source exists and gives more than one distinct value.
 */
package app.exceptions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.base.RandomSource;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** The platform helper attaches suppressed exceptions and supplies the shared random source. */
public class ThrowableHelperTest {

    @Test
    public void addSuppressedAttachesTheException() {
        Exception cause = new Exception("cause");
        Exception other = new Exception("other");
        ThrowableHelperProvider.instance.addSuppressed(cause, other);
        assertArrayEquals(new Throwable[] {other}, cause.getSuppressed());
    }

    @Test
    public void sharedRandomSourceDrawsVaryingNumbers() {
        assertNotNull(RandomSource.getInstance());
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            seen.add(RandomSource.defaultSource.nextInt());
        }
        // Twenty draws that all give one value fail the test; repeats are allowed, so not all
        // twenty need to differ.
        assertTrue(seen.size() > 1);
    }
}
