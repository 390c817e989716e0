/*
 * Static helpers that pass the tag and message unchanged to android.util.Log at the matching
 * level.
 */
package app.util;

import android.util.Log;

/** Thin wrapper over android.util.Log used across the app. */
public final class AppLog {

    private AppLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Writes at the debug level, the same as debug.
     */
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
