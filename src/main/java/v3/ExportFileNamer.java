package v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.AppUtils;
import app.util.FileStorage;

import pl.zalravik.db.models.MeterPackage;

/**
 * Names of backup files and the document pickers that choose where a backup is saved or which
 * backup is restored.
 */
public class ExportFileNamer {
    public static final String EXTENSION = ".json";
    public static final String MIME_TYPE = "application/json";

    public interface ImportFinishedListener {
        void onSyncStateChanged(boolean busy);

        void onImportFinished(boolean success, String filePath);
    }

    public interface BackupListener {
        void onRestoreFinished(boolean success, String errMsg);

        void onBackupFinished(boolean done);
    }

    /**
     * The result comes back to the activity with request 1345.
     */
    public static void pickBackupFile(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(intent, 1345);
    }

    /**
     * Asks where the backup is saved; the result comes back to the activity with request 1346.
     */
    public static void pickBackupDestination(Activity activity, String suggestedName) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(MIME_TYPE);
        intent.putExtra(Intent.EXTRA_TITLE, suggestedName);
        activity.startActivityForResult(intent, 1346);
    }

    /**
     * The package name made safe for a file name; an unnamed package is named after its date.
     */
    public static String buildPackageName(Context context, MeterPackage meterPackage) {
        String name = meterPackage.realmGet$name();
        if (TextUtils.isEmpty(name)) {
            name = AppUtils.buildPackageFileName(context, meterPackage.realmGet$createDate());
        }
        return FileStorage.sanitizeName(name) + EXTENSION;
    }

    public static String buildDefaultName() {
        return "backup_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
                + EXTENSION;
    }
}
