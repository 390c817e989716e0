// Stand-in helper of the Realm replacement: what Realm's generated proxies know about a model class, see README
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/** The persisted fields of a model class (public fields minus @Ignore, @LinkingObjects, statics). */
final class ModelClass {

    private static final Map<Class<?>, ModelClass> CACHE = new ConcurrentHashMap<>();

    final Class<?> type;
    final String name;
    final List<Field> fields = new ArrayList<>();
    final Map<String, Field> byName = new LinkedHashMap<>();
    final RealmObjectSchema schema;
    Field primaryKey;

    static ModelClass of(Class<?> type) {
        return CACHE.computeIfAbsent(type, ModelClass::new);
    }

    private ModelClass(Class<?> type) {
        this.type = type;
        this.name = type.getSimpleName();
        this.schema = new RealmObjectSchema(name);
        for (Field f : type.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                    || f.isAnnotationPresent(Ignore.class) || f.isAnnotationPresent(LinkingObjects.class)) {
                continue;
            }
            f.setAccessible(true);
            Class<?> t = f.getType();
            RealmObjectSchema.FieldSpec spec;
            if (RealmObject.class.isAssignableFrom(t)) {
                spec = new RealmObjectSchema.FieldSpec(RealmObjectSchema.OBJECT, t.getSimpleName(), true);
            } else if (t == RealmList.class) {
                Class<?> element = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                spec = new RealmObjectSchema.FieldSpec(RealmObjectSchema.LIST, element.getSimpleName(), false);
            } else {
                spec = new RealmObjectSchema.FieldSpec(RealmObjectSchema.kindOf(t), null,
                        !t.isPrimitive() && !f.isAnnotationPresent(Required.class));
            }
            schema.fields.put(f.getName(), spec);
            fields.add(f);
            byName.put(f.getName(), f);
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                primaryKey = f;
                schema.primaryKey = f.getName();
            }
        }
    }

    RealmObjectSchema.FieldSpec spec(Field f) {
        return schema.fields.get(f.getName());
    }

    Field field(String fieldName) {
        Field f = byName.get(fieldName);
        if (f == null) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + name + "'.");
        }
        return f;
    }

    RealmObject newInstance() {
        try {
            return (RealmObject) type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an instance of " + name, e);
        }
    }

    static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object obj, Object value) {
        try {
            Class<?> t = f.getType();
            if (value instanceof Number) {
                Number n = (Number) value;
                if (t == int.class || t == Integer.class) value = n.intValue();
                else if (t == long.class || t == Long.class) value = n.longValue();
                else if (t == short.class || t == Short.class) value = n.shortValue();
                else if (t == byte.class || t == Byte.class) value = n.byteValue();
                else if (t == float.class || t == Float.class) value = n.floatValue();
                else if (t == double.class || t == Double.class) value = n.doubleValue();
            }
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
