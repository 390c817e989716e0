// Stand-in helper of the Realm replacement: the file format (schema version, schema, rows), see README
package io.realm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Layout: magic, schema version, the classes (name, primary key, fields with kind, link target and
 * nullability), then per class its rows, field by field; links are row numbers within the target class.
 */
final class StoreFile {

    private static final String MAGIC = "realm-stand-in/1";

    final long version;
    final RealmSchema schema;

    private StoreFile(long version, RealmSchema schema) {
        this.version = version;
        this.schema = schema;
    }

    static StoreFile read(File file) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            // Only files written by this class pass the magic check. A database file written by
            // real Realm has a different binary layout, so it is rejected here with
            // IllegalStateException rather than being opened.
            if (!MAGIC.equals(in.readUTF())) {
                throw new IllegalStateException("Not a Realm file: " + file);
            }
            long version = in.readLong();
            RealmSchema schema = new RealmSchema();
            int classes = in.readInt();
            for (int c = 0; c < classes; c++) {
                RealmObjectSchema objectSchema = schema.create(in.readUTF());
                String pk = in.readUTF();
                objectSchema.primaryKey = pk.isEmpty() ? null : pk;
                int fields = in.readInt();
                for (int f = 0; f < fields; f++) {
                    String name = in.readUTF();
                    String kind = in.readUTF();
                    String target = in.readUTF();
                    objectSchema.fields.put(name, new RealmObjectSchema.FieldSpec(kind, target.isEmpty() ? null : target, in.readBoolean()));
                }
            }
            // Links are read as row numbers first and resolved once every class is read.
            List<Object[]> links = new ArrayList<>();
            for (RealmObjectSchema objectSchema : schema.classes.values()) {
                int rows = in.readInt();
                for (int r = 0; r < rows; r++) {
                    DynamicRealmObject row = new DynamicRealmObject(objectSchema);
                    for (Map.Entry<String, RealmObjectSchema.FieldSpec> f : objectSchema.fields.entrySet()) {
                        RealmObjectSchema.FieldSpec spec = f.getValue();
                        if (RealmObjectSchema.OBJECT.equals(spec.kind)) {
                            links.add(new Object[]{row, f.getKey(), spec.target, new int[]{in.readInt()}});
                        } else if (RealmObjectSchema.LIST.equals(spec.kind)) {
                            int[] items = new int[in.readInt()];
                            for (int i = 0; i < items.length; i++) items[i] = in.readInt();
                            links.add(new Object[]{row, f.getKey(), spec.target, items, true});
                        } else {
                            row.values.put(f.getKey(), spec.nullable && !in.readBoolean() ? null : readValue(in, spec.kind));
                        }
                    }
                    objectSchema.rows.add(row);
                }
            }
            for (Object[] link : links) {
                List<DynamicRealmObject> targets = schema.get((String) link[2]).rows;
                int[] refs = (int[]) link[3];
                if (link.length == 5) {
                    List<DynamicRealmObject> list = new ArrayList<>();
                    for (int ref : refs) list.add(targets.get(ref));
                    ((DynamicRealmObject) link[0]).values.put((String) link[1], list);
                } else {
                    ((DynamicRealmObject) link[0]).values.put((String) link[1], refs[0] < 0 ? null : targets.get(refs[0]));
                }
            }
            return new StoreFile(version, schema);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the Realm file " + file, e);
        }
    }

    private static Object readValue(DataInputStream in, String kind) throws IOException {
        switch (kind) {
            case RealmObjectSchema.INTEGER: return in.readLong();
            case RealmObjectSchema.FLOAT: return in.readFloat();
            case RealmObjectSchema.DOUBLE: return in.readDouble();
            case RealmObjectSchema.BOOLEAN: return in.readBoolean();
            case RealmObjectSchema.DATE: return new Date(in.readLong());
            default:
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return RealmObjectSchema.STRING.equals(kind) ? new String(bytes, StandardCharsets.UTF_8) : bytes;
        }
    }

    @SuppressWarnings("unchecked")
    static void write(File file, long version, RealmSchema schema) {
        IdentityHashMap<Object, Integer> index = new IdentityHashMap<>();
        for (RealmObjectSchema objectSchema : schema.classes.values()) {
            for (int r = 0; r < objectSchema.rows.size(); r++) index.put(objectSchema.rows.get(r), r);
        }
        File tmp = new File(file.getPath() + ".tmp");
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            out.writeUTF(MAGIC);
            out.writeLong(version);
            out.writeInt(schema.classes.size());
            for (RealmObjectSchema objectSchema : schema.classes.values()) {
                out.writeUTF(objectSchema.className);
                out.writeUTF(objectSchema.primaryKey == null ? "" : objectSchema.primaryKey);
                out.writeInt(objectSchema.fields.size());
                for (Map.Entry<String, RealmObjectSchema.FieldSpec> f : objectSchema.fields.entrySet()) {
                    out.writeUTF(f.getKey());
                    out.writeUTF(f.getValue().kind);
                    out.writeUTF(f.getValue().target == null ? "" : f.getValue().target);
                    out.writeBoolean(f.getValue().nullable);
                }
            }
            for (RealmObjectSchema objectSchema : schema.classes.values()) {
                out.writeInt(objectSchema.rows.size());
                for (DynamicRealmObject row : objectSchema.rows) {
                    for (Map.Entry<String, RealmObjectSchema.FieldSpec> f : objectSchema.fields.entrySet()) {
                        Object value = row.values.get(f.getKey());
                        String kind = f.getValue().kind;
                        if (RealmObjectSchema.OBJECT.equals(kind)) {
                            Integer ref = value == null ? null : index.get(value);
                            out.writeInt(ref == null ? -1 : ref);
                        } else if (RealmObjectSchema.LIST.equals(kind)) {
                            List<Object> items = value == null ? new ArrayList<>() : (List<Object>) value;
                            out.writeInt(items.size());
                            for (Object item : items) out.writeInt(index.get(item));
                        } else {
                            if (f.getValue().nullable) out.writeBoolean(value != null);
                            if (value != null || !f.getValue().nullable) writeValue(out, kind, value);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not write the Realm file " + file, e);
        }
        if (!tmp.renameTo(file)) {
            throw new IllegalStateException("Could not write the Realm file " + file);
        }
    }

    private static void writeValue(DataOutputStream out, String kind, Object value) throws IOException {
        switch (kind) {
            case RealmObjectSchema.INTEGER: out.writeLong(value == null ? 0 : ((Number) value).longValue()); break;
            case RealmObjectSchema.FLOAT: out.writeFloat(value == null ? 0 : ((Number) value).floatValue()); break;
            case RealmObjectSchema.DOUBLE: out.writeDouble(value == null ? 0 : ((Number) value).doubleValue()); break;
            case RealmObjectSchema.BOOLEAN: out.writeBoolean(value != null && (Boolean) value); break;
            case RealmObjectSchema.DATE: out.writeLong(value == null ? 0 : ((Date) value).getTime()); break;
            default:
                byte[] bytes = value == null ? new byte[0]
                        : value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : (byte[]) value;
                out.writeInt(bytes.length);
                out.write(bytes);
        }
    }
}
