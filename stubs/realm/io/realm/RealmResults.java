// Stand-in for Realm Java's io.realm.RealmResults, see README
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

/**
 * Live results: the query runs again when the store changed since the last read. Iterating walks
 * a snapshot.
 */
public class RealmResults<E> extends AbstractList<E> {

    private final Store store;
    private final Supplier<List<E>> query;
    private List<E> items;
    private long itemsGeneration;
    private Looper asyncLooper;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(Store store, Supplier<List<E>> query) {
        this.store = store;
        this.query = query;
    }

    void loadAsync() {
        asyncLooper = Looper.myLooper();
        if (asyncLooper == null) {
            throw new IllegalStateException("Async queries need a Looper thread.");
        }
    }

    private List<E> items() {
        synchronized (store) {
            if (items == null || itemsGeneration != store.generation()) {
                items = query.get();
                itemsGeneration = store.generation();
            }
            return items;
        }
    }

    @Override
    public E get(int location) {
        return items().get(location);
    }

    @Override
    public int size() {
        return items().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(items()).iterator();
    }

    public E first() {
        List<E> list = items();
        if (list.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return list.get(0);
    }

    public E first(E defaultValue) {
        List<E> list = items();
        return list.isEmpty() ? defaultValue : list.get(0);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(store, null, () -> new ArrayList<>(items()));
    }

    /** For results of findAllAsync the listener is called once, on the looper of the thread that ran the query. */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // Unlike Realm, which rejects a null listener, requires a Looper thread and notifies on
        // every later change, this stub stores any listener unchecked and only notifies once, for
        // findAllAsync results; synchronous results never notify.
        listeners.add(listener);
        if (asyncLooper != null) {
            Looper looper = asyncLooper;
            asyncLooper = null;
            new Handler(looper).post(() -> {
                for (RealmChangeListener<RealmResults<E>> l : new ArrayList<>(listeners)) {
                    l.onChange(this);
                }
            });
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }
}
