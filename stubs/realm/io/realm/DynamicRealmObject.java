// Stand-in for Realm Java's io.realm.DynamicRealmObject, see README
package io.realm;

import java.util.HashMap;
import java.util.List;

/**
 * A stored row seen through the schema: field name to value (INTEGER as Long, FLOAT as Float,
 * links as other rows, lists as lists of rows).
 */
public class DynamicRealmObject extends RealmObject {

    final RealmObjectSchema schema;
    final HashMap<String, Object> values = new HashMap<>();

    DynamicRealmObject(RealmObjectSchema schema) {
        this.schema = schema;
        for (String name : schema.fields.keySet()) {
            values.put(name, RealmObjectSchema.defaultValue(schema.fields.get(name)));
        }
    }

    public void set(String fieldName, Object value) {
        RealmObjectSchema.FieldSpec spec = schema.fields.get(fieldName);
        if (spec == null) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + schema.className + "': " + fieldName);
        }
        if (value instanceof Number && RealmObjectSchema.INTEGER.equals(spec.kind)) value = ((Number) value).longValue();
        if (value instanceof Number && RealmObjectSchema.FLOAT.equals(spec.kind)) value = ((Number) value).floatValue();
        if (value instanceof Number && RealmObjectSchema.DOUBLE.equals(spec.kind)) value = ((Number) value).doubleValue();
        values.put(fieldName, value);
    }

    @SuppressWarnings("unchecked")
    public RealmList<DynamicRealmObject> getList(String fieldName) {
        return new RealmList<>((List<DynamicRealmObject>) values.get(fieldName), null);
    }
}
