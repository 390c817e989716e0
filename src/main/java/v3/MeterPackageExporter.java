package v3;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import io.realm.RealmList;

import pl.zalravik.db.models.MeterPackage;

/**
 * Writes packages with their whole trees as one JSON document: {"format": FORMAT, "version": 1,
 * "packages": [...]}. Every stored field of a model is a member named after the field; lists are
 * arrays, linked objects are objects, dates are milliseconds, byte arrays Base64 and a float that
 * is not finite is a string ("NaN"). Backups, restores, imports and the demo data use this format.
 */
public class MeterPackageExporter {
    public static final String FORMAT = "pl.zalravik.micmobile.packages";

    public static void export(Activity activity, Uri uri, ExportFileNamer.BackupListener listener,
                              MeterPackage... packages) {
        boolean done = false;
        try {
            export(Arrays.asList(packages), activity.getContentResolver().openOutputStream(uri), null);
            done = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onBackupFinished(done);
    }

    /**
     * Writes and closes the stream.
     */
    public static void export(List<MeterPackage> packages, OutputStream stream,
                              ExportFileNamer.BackupListener listener) throws IOException {
        try (Writer out = new OutputStreamWriter(stream, StandardCharsets.UTF_8)) {
            JSONArray array = new JSONArray();
            for (MeterPackage mp : packages) {
                array.put(toJson(mp));
            }
            out.write(new JSONObject().put("format", FORMAT).put("version", 1)
                    .put("packages", array).toString());
        } catch (JSONException | IllegalAccessException e) {
            throw new IOException(e);
        }
        if (listener != null) {
            listener.onBackupFinished(true);
        }
    }

    /**
     * The public instance fields a model stores (final fields are Realm backlinks).
     */
    static List<Field> storedFields(Class<?> type) {
        List<Field> out = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isPublic(m) && !Modifier.isStatic(m) && !Modifier.isFinal(m)
                    && !Modifier.isTransient(m)) {
                out.add(f);
            }
        }
        return out;
    }

    private static JSONObject toJson(Object model) throws JSONException, IllegalAccessException {
        JSONObject json = new JSONObject();
        for (Field f : storedFields(model.getClass())) {
            Object v = f.get(model);
            if (v == null) {
                continue;
            }
            if (v instanceof RealmList) {
                JSONArray array = new JSONArray();
                for (Object item : (RealmList<?>) v) {
                    array.put(toJson(item));
                }
                json.put(f.getName(), array);
            } else if (v instanceof Date) {
                json.put(f.getName(), ((Date) v).getTime());
            } else if (v instanceof byte[]) {
                json.put(f.getName(), Base64.encodeToString((byte[]) v, Base64.NO_WRAP));
            } else if (v instanceof Float || v instanceof Double) {
                double d = ((Number) v).doubleValue();
                json.put(f.getName(), Double.isNaN(d) || Double.isInfinite(d) ? String.valueOf(d) : v);
            } else if (v instanceof String || v instanceof Number || v instanceof Boolean) {
                json.put(f.getName(), v);
            } else {
                json.put(f.getName(), toJson(v));
            }
        }
        return json;
    }
}
