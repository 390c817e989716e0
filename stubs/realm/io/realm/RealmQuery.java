// Stand-in for Realm Java's io.realm.RealmQuery, see README
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Conditions are joined by AND unless or() stands between them; AND binds tighter than OR, so
 * a.or().b.c means a OR (b AND c). A field name may follow links ("clients.id"): a condition
 * on a link or list holds if it holds for any linked object.
 */
public class RealmQuery<E> {

    private final Store store;
    private final Class<E> clazz;
    private final Supplier<List<E>> source;
    private final List<List<Predicate<Object>>> orGroups = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Store store, Class<E> clazz, Supplier<List<E>> source) {
        this.store = store;
        this.clazz = clazz;
        this.source = source;
        orGroups.add(new ArrayList<>());
    }

    private RealmQuery<E> condition(String fieldName, Predicate<Object> test) {
        checkField(fieldName);
        orGroups.get(orGroups.size() - 1).add(obj -> {
            for (Object value : values(obj, fieldName)) {
                if (test.test(value)) return true;
            }
            return false;
        });
        return this;
    }

    /** Fails as Realm does when the path's first field is not one of the model's. */
    private void checkField(String fieldName) {
        if (clazz != null) {
            ModelClass.of(clazz).field(fieldName.split("\\.")[0]);
        }
    }

    private static List<Object> values(Object obj, String path) {
        List<Object> current = Collections.singletonList(obj);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (o == null) continue;
                Field f = ModelClass.of(o.getClass()).field(name);
                Object value = ModelClass.get(f, o);
                if (value instanceof Collection) next.addAll((Collection<?>) value);
                else next.add(value);
            }
            current = next;
        }
        return current;
    }

    private static boolean same(Object value, Object expected) {
        if (value instanceof Number && expected instanceof Number) {
            Number a = (Number) value, b = (Number) expected;
            if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double) {
                return a.doubleValue() == b.doubleValue();
            }
            return a.longValue() == b.longValue();
        }
        return Objects.equals(value, expected);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Byte value) {
        return condition(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return condition(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return condition(fieldName, v -> v != null && ((Date) v).getTime() <= value.getTime());
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return condition(fieldName, v -> v != null && ((Date) v).getTime() >= value.getTime());
    }

    public RealmQuery<E> endsWith(String fieldName, String value) {
        return condition(fieldName, v -> v != null && ((String) v).endsWith(value));
    }

    public RealmQuery<E> or() {
        orGroups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        checkField(fieldName);
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    /** An element with its sort key. */
    private record Keyed<E>(Object key, E element) {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<E> evaluate() {
        List<E> result = new ArrayList<>();
        for (E obj : source.get()) {
            for (List<Predicate<Object>> group : orGroups) {
                if (group.stream().allMatch(p -> p.test(obj))) {
                    result.add(obj);
                    break;
                }
            }
        }
        if (sortField != null && result.size() > 1) {
            // Stable; null first in ascending order, as Realm sorts. Each element's key is read once
            // (none with fewer than two elements, which a sort never compares).
            Comparator<Object> order = (x, y) -> {
                if (x == null || y == null) return x == y ? 0 : x == null ? -1 : 1;
                if (x instanceof Number && y instanceof Number) {
                    return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                }
                return ((Comparable) x).compareTo(y);
            };
            List<Keyed<E>> keyed = new ArrayList<>();
            for (E obj : result) {
                List<Object> v = values(obj, sortField);
                keyed.add(new Keyed<>(v.isEmpty() ? null : v.get(0), obj));
            }
            keyed.sort(Comparator.comparing(Keyed::key, sortOrder == Sort.DESCENDING ? order.reversed() : order));
            result.clear();
            for (Keyed<E> k : keyed) {
                result.add(k.element());
            }
        }
        return result;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, this::evaluate);
    }

    /** Evaluated at once; a change listener added to the results is called once, posted to this thread's looper. */
    public RealmResults<E> findAllAsync() {
        RealmResults<E> results = findAll();
        results.loadAsync();
        return results;
    }

    public E findFirst() {
        List<E> result = evaluate();
        return result.isEmpty() ? null : result.get(0);
    }

    public long count() {
        return evaluate().size();
    }
}
