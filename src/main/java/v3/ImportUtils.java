package v3;

import android.app.Activity;
import android.net.Uri;

import java.io.InputStream;

import io.realm.Realm;

/**
 * Imports a package file (the backup format) opened with the app, and the demo data.
 */
public class ImportUtils {

    public static void importUri(Activity activity, Uri uri, Realm realm,
                                 ExportFileNamer.ImportFinishedListener listener) {
        importUri(activity, uri, realm, listener, false);
    }

    /**
     * @param demo marks the imported packages as the demo package
     */
    public static void importUri(Activity activity, Uri uri, Realm realm,
                                 ExportFileNamer.ImportFinishedListener listener, boolean demo) {
        listener.onSyncStateChanged(true);
        boolean success = false;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BackupRestorer.read(in, realm, demo);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onSyncStateChanged(false);
        listener.onImportFinished(success, uri.getPath());
    }
}
