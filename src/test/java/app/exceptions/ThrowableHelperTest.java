package app.exceptions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.base.Sentinel;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** The platform helper attaches suppressed exceptions and supplies the shared random source. */
public class ThrowableHelperTest {

    @Test
    public void addSuppressedAttachesTheException() {
        Exception cause = new Exception("cause");
        Exception other = new Exception("other");
        SentinelProvider.instance.addSuppressed(cause, other);
        assertArrayEquals(new Throwable[] {other}, cause.getSuppressed());
    }

    @Test
    public void sharedSentinelDrawsVaryingNumbers() {
        assertNotNull(Sentinel.getInstance());
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            seen.add(Sentinel.empty.count());
        }
        assertTrue(seen.size() > 1);
    }
}
