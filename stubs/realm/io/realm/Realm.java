// Stand-in for Realm Java's io.realm.Realm, see README
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance per thread and file, counted: getDefaultInstance() on the same thread returns the
 * same instance and close() releases one reference. Every instance of a file shares one Store.
 */
public class Realm implements java.io.Closeable {

    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> INSTANCES = ThreadLocal.withInitial(HashMap::new);

    final Store store;
    private final Thread thread;
    private int references;
    private Object transactionSnapshot;

    private Realm(Store store, Thread thread) {
        this.store = store;
        this.thread = thread;
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Map<String, Realm> instances = INSTANCES.get();
        Realm realm = instances.get(configuration.getPath());
        if (realm == null) {
            realm = new Realm(Store.acquire(configuration), Thread.currentThread());
            instances.put(configuration.getPath(), realm);
        }
        realm.references++;
        return realm;
    }

    /** The calling thread's open instance of the store, or a closed handle when it has none. */
    static Realm forStore(Store store) {
        Realm realm = INSTANCES.get().get(store.configuration.getPath());
        return realm != null && realm.store == store ? realm : new Realm(store, Thread.currentThread());
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz, () -> store.all(clazz));
    }

    public void beginTransaction() {
        if (transactionSnapshot != null) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        if (isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        store.writeLock.lock();
        transactionSnapshot = store.snapshot();
    }

    public void commitTransaction() {
        if (transactionSnapshot == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        try {
            store.adoptUnmanaged();
            store.save();
            store.changed();
        } finally {
            transactionSnapshot = null;
            store.writeLock.unlock();
        }
    }

    public void cancelTransaction() {
        if (transactionSnapshot == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        store.restore(transactionSnapshot);
        transactionSnapshot = null;
        store.writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (transactionSnapshot != null) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return store.copyToStore(object, false, new IdentityHashMap<>());
    }

    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        return store.copyFromStore(realmObject, new IdentityHashMap<>());
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            copies.add(store.copyFromStore(object, done));
        }
        return copies;
    }

    @Override
    public void close() {
        if (references == 0 || Thread.currentThread() != thread) {
            return;
        }
        if (--references == 0) {
            if (transactionSnapshot != null) {
                cancelTransaction();
            }
            INSTANCES.get().remove(store.configuration.getPath());
            store.release();
        }
    }

    public boolean isClosed() {
        return references == 0 || !store.isOpen();
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
