/*
 * restore and the package import both go through read. read loads the whole stream as UTF-8 JSON,
 * checks the format marker and builds detached model objects with fromJson. Only after that does
 * it copy them into Realm in one transaction. fromJson walks each model's stored fields by
 * reflection and recurses into linked objects and lists. It passes one id map through the whole
 * tree of a package, so references from children to a replaced id are rewritten.
 */
package v3;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import io.realm.RealmList;

import app.util.AppUtils;

import pl.zalravik.db.models.MeterPackage;

/**
 * Reads the format {@link MeterPackageExporter} writes and stores the packages again. Every
 * package, object and attachment gets a new id (packageId and parentId follow), so a backup can
 * be restored while its packages, or rows left of them, are still stored.
 */
public class BackupRestorer {

    /**
     * Any failure, from opening the uri through the commit, reports false and returns before the
     * success callback. errMsg is null in both outcomes.
     */
    public static void restore(Activity activity, Uri uri, Realm realm,
                               ExportFileNamer.BackupListener listener) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            read(in, realm, false);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onRestoreFinished(false, null);
            return;
        }
        listener.onRestoreFinished(true, null);
    }

    /**
     * Stores the packages of the stream in one transaction and returns them; nothing is stored
     * when the stream is not in the format.
     */
    static List<MeterPackage> read(InputStream in, Realm realm, boolean demo)
            throws IOException, JSONException, ReflectiveOperationException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        AppUtils.copyStream(in, bytes);
        JSONObject root = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        // A missing format member also fails this check.
        if (!MeterPackageExporter.FORMAT.equals(root.optString("format"))) {
            throw new JSONException("not a package file");
        }
        JSONArray array = root.getJSONArray("packages");
        List<MeterPackage> packages = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each package gets its own fresh id map, so id rewriting never carries over from one
            // package to the next.
            MeterPackage mp = fromJson(array.getJSONObject(i), MeterPackage.class, new HashMap<>());
            mp.realmSet$isItDemoPackage(demo);
            packages.add(mp);
        }
        // Every package is built before the transaction begins, so a parse error in any one of
        // them stores none.
        List<MeterPackage> stored = new ArrayList<>();
        realm.beginTransaction();
        for (MeterPackage mp : packages) {
            stored.add(realm.copyToRealm(mp));
        }
        realm.commitTransaction();
        return stored;
    }

    private static <T> T fromJson(JSONObject json, Class<T> type, Map<String, String> ids)
            throws JSONException, ReflectiveOperationException {
        // The type needs a public no-argument constructor; reflection failures surface as
        // ReflectiveOperationException.
        T model = type.getConstructor().newInstance();
        List<Field> fields = MeterPackageExporter.storedFields(type);
        // The id pass runs before the other fields, so children read in the second pass can
        // already find their parent's replacement in the map.
        for (Field f : fields) {
            if (f.getName().equals("id") && json.has("id")) {
                if (f.get(model) == null) {
                    f.set(model, json.getString("id"));
                } else {
                    // keeps the id the constructor made; the children read below refer to it
                    ids.put(json.getString("id"), (String) f.get(model));
                }
            }
        }
        for (Field f : fields) {
            String name = f.getName();
            if (!json.has(name) || name.equals("id")) {
                continue;
            }
            Class<?> c = f.getType();
            // A reference to an id already replaced in this tree is rewritten; one absent from the
            // map is kept as written. Example: if the file's id "a" is kept as the constructor's
            // "b", the map holds a to b, and a child whose packageId is "a" gets "b".
            if (name.equals("packageId") || name.equals("parentId")) {
                String id = json.getString(name);
                f.set(model, ids.containsKey(id) ? ids.get(id) : id);
            } else if (c == String.class) {
                f.set(model, json.getString(name));
            } else if (c == int.class || c == Integer.class) {
                f.set(model, json.getInt(name));
            } else if (c == long.class || c == Long.class) {
                f.set(model, json.getLong(name));
            } else if (c == float.class || c == Float.class) {
                // JSON numbers come back as double and are narrowed here; a non-finite value that
                // the exporter wrote as a string such as "NaN" is parsed back by getDouble.
                f.set(model, (float) json.getDouble(name));
            } else if (c == double.class || c == Double.class) {
                f.set(model, json.getDouble(name));
            } else if (c == boolean.class || c == Boolean.class) {
                f.set(model, json.getBoolean(name));
            } else if (c == Date.class) {
                // Dates are read as epoch milliseconds.
                f.set(model, new Date(json.getLong(name)));
            } else if (c == byte[].class) {
                // NO_WRAP matches the Base64 flags the exporter writes with.
                f.set(model, Base64.decode(json.getString(name), Base64.NO_WRAP));
            } else if (c == RealmList.class) {
                // The element class comes from the field's generic type, so RealmList<X> yields X;
                // every element shares the same id map.
                Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType())
                        .getActualTypeArguments()[0];
                RealmList<Object> list = new RealmList<>();
                JSONArray array = json.getJSONArray(name);
                for (int i = 0; i < array.length(); i++) {
                    list.add(fromJson(array.getJSONObject(i), item, ids));
                }
                f.set(model, list);
            } else {
                // Any other field type is read as a linked model object, recursively and with the
                // same id map.
                f.set(model, fromJson(json.getJSONObject(name), c, ids));
            }
        }
        return model;
    }
}
