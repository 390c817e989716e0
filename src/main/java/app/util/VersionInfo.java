/*
 * Builds the version text shown to users in the form "versionName [versionCode] (stamp)
 * builder@tag". getBuildInfo joins the package label, a fixed build stamp and the tag. isTestMode
 * always returns false.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VersionInfo {

    private static String getVersionLabel(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + " [" + info.versionCode + "]";
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be found the label is empty, and the result starts with " ("
            // followed by the stamp.
            return "";
        }
    }

    public static String getBuildDate(Context context) {
        // The stamp uses the device's locale and time zone. The same fixed instant can therefore
        // show a different date or time on different devices.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd.HHmm", Locale.getDefault());
        // fixed build timestamp
        Date buildDate = new Date(1699258586067L);
        return sdf.format(buildDate);
    }

    private static String getRepairTag() {
        // The literal is non-empty, so this always returns it and getBuildInfo always appends the
        // tag.
        return TextUtils.isEmpty("share_measurement_repair") ? "" : "share_measurement_repair";
    }

    public static String getBuildInfo(Context context) {
        String version = getVersionLabel(context) + " (" + getBuildDate(context) + ")";
        String repairTag = getRepairTag();

        if(!TextUtils.isEmpty(repairTag)) {
            version += " builder@" + repairTag;
        }

        return version;
    }

    public static boolean isTestMode() {
        return false;
    }
}
