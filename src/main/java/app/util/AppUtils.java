/*
 * Static helpers used across the app for stream copying, file names that do not collide, package
 * file names stamped with a date and time, dp-to-pixel conversion, count phrases with the right
 * plural form, hex dumps, platform version checks and opening a URL. The methods are independent,
 * except that dpToPxScaled reads density through getDisplayMetrics. The text-building methods take
 * their words and layouts from string resources.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import app.measure4.MeasureTypeText;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.zalravik.micmobile.R;

public class AppUtils {

    /**
     * Copies until read returns -1 and writes only the len bytes each read filled. Neither stream
     * is flushed or closed here, so the caller owns both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Tries the bare name first, then appends (1), (2) and so on until no such file exists in
     * filePath. For example, with report.csv and report(1).csv present, it returns report(2).csv.
     * A null or empty extension adds no dot, and no file is created here.
     */
    public static String uniqueFileName(String filePath, String fileName, String fileExt) {
        File f;
        String targetName;
        int i = 0;
        do {
            targetName = fileName;
            if (i > 0) {
                targetName = String.format(Locale.getDefault(), "%s(%d)", fileName, i);
            }
            if (!TextUtils.isEmpty(fileExt))
                targetName += "." + fileExt;
            f = new File(filePath, targetName);
            i++;
        } while (f.exists());
        return targetName;
    }

    /**
     * Both parts come from the same now, so the date and time agree; the resource string supplies
     * the text around them.
     */
    public static String buildPackageFileName(Context context, Date now) {
        return context.getString(R.string.package_name,
                new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(now),
                new SimpleDateFormat("HHmmss", Locale.getDefault()).format(now));
    }

    public static String buildMeterPackageFileName(Context context, Date now, int type) {
        final String datePart = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(now);
        final String timePart = new SimpleDateFormat("HHmmss", Locale.getDefault()).format(now);
        // The measure type key is the first format argument, ahead of the date and time.
        return context.getString(R.string.package_name_mic15k1, MeasureTypeText.getMeasureTypeKey(type), datePart, timePart);
    }

    /**
     * Rounds to the nearest whole pixel but returns a float: 3 dp at density 2.625 gives 7.875,
     * returned as 8.0.
     */
    public static float dpToPxScaled(Context context, float dipValue) {
        final DisplayMetrics dm = getDisplayMetrics(context);
        return (float) Math.round(dipValue * dm.density);
    }

    /**
     * Only exactly 1 takes the singular word; 0 and every other count use the plural.
     */
    public static String formatClientCount(Context context, int clientCount) {
        int clientStrId = R.string.clients;
        if (clientCount == 1)
            clientStrId = R.string.client;
        final String client = context.getString(clientStrId);
        return String.format(Locale.getDefault(), "%d %s", clientCount, client);
    }

    /**
     * Picks one of three forms: 1 takes the singular, 2 to 4 take the few form, and everything
     * else, including 0, 12 and 22, takes the plain plural. For example, 3 yields "3 " followed by
     * the few form.
     */
    public static String formatMeasureCount(Context context, int measureCount) {
        int measuresWordId = R.string.measures;
        if (measureCount == 1)
            measuresWordId = R.string.measure;
        else if (measureCount >= 2 && measureCount <= 4)
            measuresWordId = R.string.measures_few;
        final String measures = context.getString(measuresWordId);
        return String.format(Locale.getDefault(), "%d %s", measureCount, measures);
    }

    public static String measureWord(Context context, int n) {
        int measuresWordId = R.string.measures;
        if (n == 1)
            measuresWordId = R.string.measure;
        else if (n >= 2 && n <= 4)
            measuresWordId = R.string.measures_few;
        return context.getString(measuresWordId);
    }

    public static String formatObjectCount(Context context, int clientCount) {
        int wId = R.string.objects;
        if (clientCount == 1)
            wId = R.string.object;
        final String form = context.getString(wId);
        return String.format(Locale.getDefault(), "%d %s", clientCount, form);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Writes the first size bytes as two uppercase hex digits plus a space, so {0x0A, (byte) 0xFF}
     * gives "0A FF " with a trailing space. Negative bytes print unsigned, and size must not
     * exceed the array length.
     */
    public static String toHexString(byte[] bytes, int size) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; i++) {
            sb.append(String.format("%02X ", bytes[i]));
        }
        return sb.toString();
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Any failure, such as no activity able to handle ACTION_VIEW, shows a short toast instead of
     * propagating.
     */
    public static void openUrl(Activity context, String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            context.startActivity(browserIntent);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.toast_no_internet_browser), Toast.LENGTH_SHORT).show();
        }
    }

}
