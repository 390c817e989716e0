/*
 * Manages the demo data set: a bar-visibility flag in a private preferences file, and a demo
 * MeterPackage in the default Realm marked by isItDemoPackage. setupDemoPackage imports the
 * bundled raw resource through ImportUtils, and isDemoPackage checks whether such a package
 * exists. deleteDemoPackageAsync removes that package on a new thread, together with its structure
 * objects, their attachment records and the attachment files. It reports the outcome through
 * DemoCallback.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;

import v3.ExportFileNamer;
import v3.ImportUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import pl.zalravik.db.models.Attachment;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;

public class DemoModeUtils {
    public interface DemoCallback {
        void onComplete(boolean success);
    }

    @SuppressLint("ApplySharedPref")
    public static void setBarVisible(Context context, boolean visible) {
        SharedPreferences prefs = context.getSharedPreferences("prefDemoMode", Context.MODE_PRIVATE);
        // commit writes synchronously, which is what the ApplySharedPref suppression allows.
        prefs.edit().putBoolean("BarVisibility", visible).commit();
    }

    @SuppressLint("ApplySharedPref")
    public static boolean isBarVisible(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefDemoMode", Context.MODE_PRIVATE);
        // Defaults to visible when the flag has never been stored.
        return prefs.getBoolean("BarVisibility", true);
    }

    public static boolean isDemoPackage() {
        Realm realm = Realm.getDefaultInstance();
        MeterPackage mp = realm.where(MeterPackage.class).equalTo("isItDemoPackage", Boolean.TRUE).findFirst();
        // The query already filters on the flag, so any match reports true. It is read before the
        // instance is closed.
        boolean demo = mp != null ? mp.realmGet$isItDemoPackage() : false;
        realm.close();
        return demo;
    }

    public static void deleteDemoPackageAsync(final DemoCallback callback) {
        // The callback runs on this new thread, not the main thread. Any UI work it does has to be
        // posted to the main thread.
        new Thread(() -> deleteDemoPackage(callback)).start();
    }

    private static void deleteDemoPackage(DemoCallback callback) {
        boolean success = true;

        try {
            // The worker opens its own Realm instance because Realm instances are confined to the
            // thread that opened them.
            Realm realm = Realm.getDefaultInstance();
            MeterPackage mp = realm.where(MeterPackage.class).equalTo("isItDemoPackage", Boolean.TRUE).findFirst();

            if (mp != null) {
                RealmResults<StructureObject> clientsToDelete = realm
                        .where(StructureObject.class)
                        .equalTo("packageId", mp.realmGet$id())
                        .findAll();

                // Attachment files are removed from disk before the transaction starts. The result
                // of each deletion is ignored.
                for (StructureObject obj : clientsToDelete) {
                    for (Attachment attachment : obj.realmGet$measureAttachments()) {
                        AttachmentFiles.deleteAttachment(attachment.realmGet$data(), attachment.realmGet$type());
                    }
                }

                realm.beginTransaction();
                // The package's objects and their attachment records go with it.
                for (StructureObject obj : clientsToDelete) {
                    // Iterates over a copy because deleting records shrinks the live Realm list
                    // while it is being walked.
                    for (Attachment attachment : new ArrayList<>(obj.realmGet$measureAttachments())) {
                        attachment.deleteFromRealm();
                    }
                    obj.deleteFromRealm();
                }
                mp.deleteFromRealm();
                realm.commitTransaction();
            }

            realm.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception, from file deletion or the transaction, is reported to the callback as
            // false.
            success = false;
        }


        if (callback != null) {
            callback.onComplete(success);
        }

    }

    public static void setDemoPackage(Realm realm, boolean visible) {
        // Marks the first package whose meterName differs from the given literal. The caller must
        // not already be inside a transaction, because this method begins its own.
        MeterPackage mp = realm.where(MeterPackage.class).notEqualTo("meterName", "MIC-15k1").findFirst();

        realm.beginTransaction();
        mp.realmSet$isItDemoPackage(visible);
        realm.commitTransaction();
    }

    public static void setupDemoPackage(Activity activity, Realm realm, DemoCallback callback) {
        // An android.resource Uri lets the importer read the bundled raw file like any other
        // content Uri.
        Uri resourceUri =  Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.demo_package);

        ImportUtils.importUri(activity, resourceUri, realm, new ExportFileNamer.ImportFinishedListener() {
            @Override
            public void onImportFinished(boolean success, String message) {
                // The importer has marked the imported package as the demo package.
                if (callback != null) {
                    callback.onComplete(success);
                }
            }

            @Override
            public void onSyncStateChanged(boolean message) {
            }
        }, true);
    }
}
