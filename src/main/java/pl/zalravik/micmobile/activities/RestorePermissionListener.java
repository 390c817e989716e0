/*
 * Dexter listener for the restore button: once the storage permission check completes, it opens
 * the backup file picker and closes the floating action menu, and shows a permission-denied toast
 * if either step throws.
 */
package pl.zalravik.micmobile.activities;

import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import app.util.Stubs;

import pl.zalravik.micmobile.R;

import v3.ExportFileNamer;

class RestorePermissionListener implements MultiplePermissionsListener {
    final PackageListActivity activity;
    final  FloatingActionMenu menu;
    RestorePermissionListener(PackageListActivity activity, FloatingActionMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }
    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // Goes straight on to the system dialog without showing a rationale.
        token.continuePermissionRequest();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // The report is not inspected, so the picker opens whichever permissions were granted.
        try {
            Stubs.noOp(activity, R.string.fabric_restore_backup);
            ExportFileNamer.pickBackupFile(activity);
            menu.close(true);
        } catch (Exception e) {
            Toast.makeText(activity, R.string.toast_permission_denied, Toast.LENGTH_SHORT).show();
        }
    }
}
