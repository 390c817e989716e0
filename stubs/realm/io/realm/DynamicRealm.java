// Stand-in for Realm Java's io.realm.DynamicRealm, see README
package io.realm;

import java.io.File;

/**
 * A file seen through its stored schema, without the model classes: handed to a RealmMigration, or
 * opened on its own (getInstance) to write rows of any schema.
 */
public class DynamicRealm implements java.io.Closeable {

    private final RealmConfiguration configuration;
    private final RealmSchema schema;

    DynamicRealm(RealmConfiguration configuration, RealmSchema schema) {
        this.configuration = configuration;
        this.schema = schema;
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        File file = new File(configuration.getPath());
        return new DynamicRealm(configuration, file.exists() ? StoreFile.read(file).schema : new RealmSchema());
    }

    public RealmSchema getSchema() {
        return schema;
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
        StoreFile.write(new File(configuration.getPath()), configuration.getSchemaVersion(), schema);
    }

    public DynamicRealmObject createObject(String className) {
        RealmObjectSchema objectSchema = schema.get(className);
        if (objectSchema == null) {
            throw new IllegalArgumentException("Class not found: " + className);
        }
        DynamicRealmObject row = new DynamicRealmObject(objectSchema);
        objectSchema.rows.add(row);
        return row;
    }

    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        DynamicRealmObject row = createObject(className);
        row.set(schema.get(className).primaryKey, primaryKeyValue);
        return row;
    }

    @Override
    public void close() {
    }
}
