/*
 * Opens a system chooser that sends files with an ACTION_SEND_MULTIPLE intent. Each path is turned
 * into a content Uri through the FileProvider registered under the app's authority. shareFiles
 * leaves the subject empty, while shareCustomerPackage takes it from a string resource.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.zalravik.micmobile.R;

public class ShareUtils {
    public static void shareFiles(Activity activity, List<String> files) {
        shareFilesWithSubject(activity, files, "");
    }

    public static void shareFilesWithSubject(Activity activity, List<String> files, String subject) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        // A single empty recipient leaves the address for the user to fill in.
        String[] addresses = {""};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // A null or empty list still opens the chooser, just with no attachments.
        if (files != null) {
            if (files.size() > 0) {
                ArrayList<Uri> fileUris = new ArrayList<>();
                for (String f : files) {
                    // FileProvider.getUriForFile throws IllegalArgumentException for a path
                    // outside the roots configured for that authority.
                    fileUris.add(FileProvider.getUriForFile(activity.getApplicationContext(), "pl.zalravik.micmobile", new File(f)));
                }

                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            }
        }

        activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.choose_app)));
    }

    public static void shareCustomerPackage(Activity activity, List<String> files) {
        shareFilesWithSubject(activity, files, activity.getString(R.string.customer_package_share_xml_subject));
    }
}
