// Stand-in for Realm Java's io.realm.RealmList, see README
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Unmanaged: a plain list. Managed (a list field of a stored object): adding an unmanaged object
 * copies it into the store, overwriting the stored object with the same primary key.
 */
public class RealmList<E> extends AbstractList<E> {

    final List<E> items;
    final Store store;

    public RealmList() {
        this(new ArrayList<>(), null);
    }

    RealmList(List<E> items, Store store) {
        this.items = items;
        this.store = store;
    }

    private E adopt(E element) {
        return store == null ? element : store.copyToStore(element, true, new IdentityHashMap<>());
    }

    private void changed() {
        if (store != null) store.changed();
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int location, E element) {
        items.add(location, adopt(element));
        changed();
    }

    @Override
    public E set(int location, E element) {
        E previous = items.set(location, adopt(element));
        changed();
        return previous;
    }

    @Override
    public E remove(int location) {
        E removed = items.remove(location);
        changed();
        return removed;
    }

    @Override
    public void clear() {
        items.clear();
        changed();
    }

    public E first() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return items.get(0);
    }

    public E last() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return items.get(items.size() - 1);
    }

    public RealmQuery<E> where() {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        return new RealmQuery<>(store, null, () -> new ArrayList<>(items));
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }
}
