/*
 * Thin wrappers for sleeping without a checked exception and for checking the Android API level.
 */
package app.bytes;

import android.os.Build;

public class SystemUtils {

    public static void sleep(long timeInMs) {
        try {
            Thread.sleep(timeInMs);
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

}
