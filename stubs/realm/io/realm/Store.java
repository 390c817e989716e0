// Stand-in helper of the Realm replacement: the one store shared by every thread for a file, see README
package io.realm;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The managed objects of one Realm file, shared by every thread. It is read from the file when the
 * first instance opens (running the migration if the file is older), written back on every commit,
 * and dropped when the last instance closes.
 */
final class Store {

    private static final Map<String, Store> OPEN = new HashMap<>();

    final RealmConfiguration configuration;
    final File file;
    final ReentrantLock writeLock = new ReentrantLock();
    private final LinkedHashMap<String, List<RealmObject>> objects = new LinkedHashMap<>();
    private int openCount;
    private long generation;

    static Store acquire(RealmConfiguration configuration) {
        synchronized (OPEN) {
            Store store = OPEN.get(configuration.getPath());
            if (store == null) {
                store = new Store(configuration);
                OPEN.put(configuration.getPath(), store);
            }
            store.openCount++;
            return store;
        }
    }

    void release() {
        synchronized (OPEN) {
            if (--openCount == 0) {
                OPEN.remove(configuration.getPath());
            }
        }
    }

    boolean isOpen() {
        synchronized (OPEN) {
            return openCount > 0;
        }
    }

    private Store(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.file = new File(configuration.getPath());
        for (Class<? extends RealmObject> c : DefaultRealmModuleMediator.MODEL_CLASSES) {
            objects.put(ModelClass.of(c).name, new ArrayList<>());
        }
        if (!file.exists()) {
            save();
            return;
        }
        StoreFile stored = StoreFile.read(file);
        long wanted = configuration.getSchemaVersion();
        if (stored.version > wanted) {
            throw new IllegalArgumentException("Provided schema version " + wanted
                    + " is less than last set version " + stored.version + ".");
        }
        if (stored.version < wanted) {
            if (configuration.getMigration() == null) {
                // Real Realm reports a needed migration by throwing RealmMigrationNeededException,
                // a RuntimeException. This stub throws IllegalStateException instead, so a catch
                // block written for Realm's exception type does not catch this one.
                throw new IllegalStateException("Migration is required: schema version " + stored.version
                        + " is stored, " + wanted + " is wanted, and no migration is configured.");
            }
            configuration.getMigration().migrate(new DynamicRealm(configuration, stored.schema), stored.version, wanted);
        }
        List<String> errors = new ArrayList<>();
        for (Class<? extends RealmObject> c : DefaultRealmModuleMediator.MODEL_CLASSES) {
            RealmObjectSchema model = ModelClass.of(c).schema;
            RealmObjectSchema found = stored.schema.get(model.className);
            if (found == null) {
                errors.add("Class '" + model.className + "' has been added.");
            } else if (!found.sameAs(model)) {
                errors.add("Class '" + model.className + "' is stored as " + found + " but the model is " + model + ".");
            }
        }
        if (!errors.isEmpty()) {
            // When the stored classes still differ from the model after any migration, real Realm
            // throws RealmMigrationNeededException. This stub throws a plain IllegalStateException
            // instead.
            throw new IllegalStateException("Migration is required due to the following errors: " + errors);
        }
        load(stored.schema);
        if (stored.version < wanted) {
            save();
        }
    }

    private void load(RealmSchema stored) {
        IdentityHashMap<DynamicRealmObject, RealmObject> made = new IdentityHashMap<>();
        for (Class<? extends RealmObject> c : DefaultRealmModuleMediator.MODEL_CLASSES) {
            ModelClass mc = ModelClass.of(c);
            for (DynamicRealmObject row : stored.get(mc.name).rows) {
                RealmObject obj = mc.newInstance();
                obj.realmStore = this;
                made.put(row, obj);
                objects.get(mc.name).add(obj);
            }
        }
        for (Map.Entry<DynamicRealmObject, RealmObject> e : made.entrySet()) {
            ModelClass mc = ModelClass.of(e.getValue().getClass());
            for (Field f : mc.fields) {
                Object value = e.getKey().values.get(f.getName());
                String kind = mc.spec(f).kind;
                if (RealmObjectSchema.OBJECT.equals(kind)) {
                    value = made.get(value);
                } else if (RealmObjectSchema.LIST.equals(kind)) {
                    RealmList<Object> list = new RealmList<>(new ArrayList<>(), this);
                    for (Object row : (List<?>) value) {
                        list.items.add(made.get(row));
                    }
                    value = list;
                }
                ModelClass.set(f, e.getValue(), value);
            }
        }
    }

    synchronized void save() {
        RealmSchema out = new RealmSchema();
        IdentityHashMap<RealmObject, DynamicRealmObject> rows = new IdentityHashMap<>();
        for (Class<? extends RealmObject> c : DefaultRealmModuleMediator.MODEL_CLASSES) {
            ModelClass mc = ModelClass.of(c);
            RealmObjectSchema schema = out.create(mc.name);
            schema.fields.putAll(mc.schema.fields);
            schema.primaryKey = mc.schema.primaryKey;
            for (RealmObject obj : objects.get(mc.name)) {
                DynamicRealmObject row = new DynamicRealmObject(schema);
                rows.put(obj, row);
                schema.rows.add(row);
            }
        }
        for (Map.Entry<RealmObject, DynamicRealmObject> e : rows.entrySet()) {
            ModelClass mc = ModelClass.of(e.getKey().getClass());
            for (Field f : mc.fields) {
                Object value = ModelClass.get(f, e.getKey());
                String kind = mc.spec(f).kind;
                if (RealmObjectSchema.OBJECT.equals(kind)) {
                    value = rows.get(value);
                } else if (RealmObjectSchema.LIST.equals(kind)) {
                    List<DynamicRealmObject> list = new ArrayList<>();
                    if (value != null) {
                        for (Object item : ((RealmList<?>) value).items) {
                            if (rows.containsKey(item)) list.add(rows.get(item));
                        }
                    }
                    value = list;
                }
                e.getValue().values.put(f.getName(), value);
            }
        }
        StoreFile.write(file, configuration.getSchemaVersion(), out);
    }

    synchronized long generation() {
        return generation;
    }

    synchronized void changed() {
        generation++;
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> type) {
        List<RealmObject> list = objects.get(ModelClass.of(type).name);
        if (list == null) {
            throw new IllegalArgumentException(type.getSimpleName() + " is not part of the schema for this Realm.");
        }
        return new ArrayList<>((List<E>) list);
    }

    /** Deep copy of an unmanaged graph into the store; with update, objects whose primary key exists are overwritten. */
    @SuppressWarnings("unchecked")
    synchronized <E> E copyToStore(E obj, boolean update, IdentityHashMap<Object, Object> done) {
        if (obj == null || ((RealmObject) obj).realmStore == this) {
            return obj;
        }
        if (done.containsKey(obj)) {
            return (E) done.get(obj);
        }
        ModelClass mc = ModelClass.of(obj.getClass());
        RealmObject target = null;
        if (mc.primaryKey != null) {
            Object key = ModelClass.get(mc.primaryKey, obj);
            for (RealmObject existing : objects.get(mc.name)) {
                if (Objects.equals(key, ModelClass.get(mc.primaryKey, existing))) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + key + " .");
                    }
                    target = existing;
                    break;
                }
            }
        }
        boolean created = target == null;
        if (created) {
            target = mc.newInstance();
            target.realmStore = this;
        }
        done.put(obj, target);
        for (Field f : mc.fields) {
            Object value = ModelClass.get(f, obj);
            String kind = mc.spec(f).kind;
            if (RealmObjectSchema.OBJECT.equals(kind)) {
                value = copyToStore(value, update, done);
            } else if (RealmObjectSchema.LIST.equals(kind)) {
                RealmList<Object> list = created ? new RealmList<>(new ArrayList<>(), this) : (RealmList<Object>) ModelClass.get(f, target);
                value = refill(list, (List<Object>) value, update, done);
            } else if (value instanceof byte[]) {
                value = ((byte[]) value).clone();
            }
            ModelClass.set(f, target, value);
        }
        if (created) {
            objects.get(mc.name).add(target);
        }
        generation++;
        return (E) target;
    }

    /**
     * Copies the items (none when null) into the store and makes the copies the whole content of the
     * managed list, which it returns; the items are all read before the list is cleared.
     */
    private RealmList<Object> refill(RealmList<Object> managed, List<Object> items, boolean update, IdentityHashMap<Object, Object> done) {
        List<Object> copies = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                copies.add(copyToStore(item, update, done));
            }
        }
        managed.items.clear();
        managed.items.addAll(copies);
        return managed;
    }

    /** Detached deep copy of a managed graph. */
    @SuppressWarnings("unchecked")
    synchronized <E> E copyFromStore(E obj, IdentityHashMap<Object, Object> done) {
        if (obj == null) {
            return null;
        }
        if (done.containsKey(obj)) {
            return (E) done.get(obj);
        }
        ModelClass mc = ModelClass.of(obj.getClass());
        RealmObject copy = mc.newInstance();
        done.put(obj, copy);
        for (Field f : mc.fields) {
            Object value = ModelClass.get(f, obj);
            String kind = mc.spec(f).kind;
            if (RealmObjectSchema.OBJECT.equals(kind)) {
                value = copyFromStore(value, done);
            } else if (RealmObjectSchema.LIST.equals(kind)) {
                RealmList<Object> list = new RealmList<>();
                if (value != null) {
                    for (Object item : (List<Object>) value) {
                        list.add(copyFromStore(item, done));
                    }
                }
                value = list;
            } else if (value instanceof byte[]) {
                value = ((byte[]) value).clone();
            }
            ModelClass.set(f, copy, value);
        }
        return (E) copy;
    }

    /** Removes the row and every link and list entry that points at it; nothing cascades. */
    synchronized void delete(RealmObject obj) {
        ModelClass mc = ModelClass.of(obj.getClass());
        objects.get(mc.name).removeIf(o -> o == obj);
        for (Class<? extends RealmObject> c : DefaultRealmModuleMediator.MODEL_CLASSES) {
            ModelClass owner = ModelClass.of(c);
            for (Field f : owner.fields) {
                if (!mc.name.equals(owner.spec(f).target)) continue;
                for (RealmObject o : objects.get(owner.name)) {
                    Object value = ModelClass.get(f, o);
                    if (value == obj) {
                        ModelClass.set(f, o, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<?>) value).items.removeIf(item -> item == obj);
                    }
                }
            }
        }
        generation++;
    }

    /** The state at the start of a write transaction, for cancelTransaction. */
    synchronized Object snapshot() {
        Map<String, List<RealmObject>> lists = new HashMap<>();
        IdentityHashMap<Object, Object> values = new IdentityHashMap<>();
        for (Map.Entry<String, List<RealmObject>> e : objects.entrySet()) {
            lists.put(e.getKey(), new ArrayList<>(e.getValue()));
            for (RealmObject obj : e.getValue()) {
                List<Field> fields = ModelClass.of(obj.getClass()).fields;
                Object[] row = new Object[fields.size()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = ModelClass.get(fields.get(i), obj);
                    if (row[i] instanceof RealmList) {
                        values.put(row[i], new ArrayList<>(((RealmList<?>) row[i]).items));
                    }
                }
                values.put(obj, row);
            }
        }
        return new Object[]{lists, values};
    }

    @SuppressWarnings("unchecked")
    synchronized void restore(Object snapshot) {
        Map<String, List<RealmObject>> lists = (Map<String, List<RealmObject>>) ((Object[]) snapshot)[0];
        IdentityHashMap<Object, Object> values = (IdentityHashMap<Object, Object>) ((Object[]) snapshot)[1];
        for (Map.Entry<String, List<RealmObject>> e : lists.entrySet()) {
            objects.get(e.getKey()).clear();
            objects.get(e.getKey()).addAll(e.getValue());
        }
        for (Map.Entry<Object, Object> e : values.entrySet()) {
            if (e.getKey() instanceof RealmList) {
                RealmList<Object> list = (RealmList<Object>) e.getKey();
                list.items.clear();
                list.items.addAll((List<Object>) e.getValue());
            } else {
                List<Field> fields = ModelClass.of(e.getKey().getClass()).fields;
                for (int i = 0; i < fields.size(); i++) {
                    ModelClass.set(fields.get(i), e.getKey(), ((Object[]) e.getValue())[i]);
                }
            }
        }
        generation++;
    }

    /**
     * At commit: unmanaged objects or lists that were set into managed objects are copied into the
     * store, as Realm's managed setters do.
     */
    @SuppressWarnings("unchecked")
    synchronized void adoptUnmanaged() {
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (Class<? extends RealmObject> c : DefaultRealmModuleMediator.MODEL_CLASSES) {
            ModelClass mc = ModelClass.of(c);
            for (RealmObject obj : new ArrayList<>(objects.get(mc.name))) {
                for (Field f : mc.fields) {
                    Object value = ModelClass.get(f, obj);
                    if (value instanceof RealmObject && ((RealmObject) value).realmStore != this) {
                        ModelClass.set(f, obj, copyToStore(value, true, done));
                    } else if (value instanceof RealmList) {
                        RealmList<Object> list = (RealmList<Object>) value;
                        boolean foreign = list.store != this;
                        for (Object item : list.items) {
                            foreign |= ((RealmObject) item).realmStore != this;
                        }
                        if (foreign) {
                            RealmList<Object> managed = list.store == this ? list : new RealmList<>(new ArrayList<>(), this);
                            ModelClass.set(f, obj, refill(managed, list.items, true, done));
                        }
                    } else if (value == null && RealmObjectSchema.LIST.equals(mc.spec(f).kind)) {
                        ModelClass.set(f, obj, new RealmList<>(new ArrayList<>(), this));
                    }
                }
            }
        }
    }
}
