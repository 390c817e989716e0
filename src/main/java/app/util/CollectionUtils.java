/*
 * Returns a new list of the elements of c that pass p, in iteration order, and leaves c unchanged.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {
    public interface Predicate<T> {
        boolean test(T object);
    }

    public static <T> List<T> filter(Collection<T> c, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : c) {
            if (p.test(t)) {
                out.add(t);
            }
        }
        return out;
    }
}
