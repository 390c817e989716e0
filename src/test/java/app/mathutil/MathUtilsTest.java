package app.mathutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** downTo counts down inclusively and is empty when it cannot; the coerce helpers clamp. */
public class MathUtilsTest {

    @Test
    public void downToAndClamps() {
        List<Integer> values = new ArrayList<>();
        for (int v : MathUtils.downTo(5, 2)) {
            values.add(v);
        }
        assertEquals(Arrays.asList(5, 4, 3, 2), values);
        assertFalse(MathUtils.downTo(2, 5).iterator().hasNext());
        assertEquals(3, MathUtils.maxInt(3, 1));
        assertEquals(1L, MathUtils.minLong(3L, 1L));
    }
}
