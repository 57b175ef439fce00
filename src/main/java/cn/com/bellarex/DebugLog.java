/*
 * Gates all logcat output behind one process-wide switch and a numeric level, and every method
 * checks both before writing. Once close clears the switch, nothing is logged again, since nothing
 * in this class sets it back to true.
 */
package cn.com.bellarex;

import android.util.Log;

/**
 * The app's log switch and levels. Config.init sets level from R.string.log_level
 * (3 debug, 2 warn, 1 error) or turns the log off.
 */
public class DebugLog {
    public static boolean enabled = true;
    public static int level = 3;

    public static void log(String tag, String msg) {
        log(tag, msg, null);
    }

    public static void log(String tag, String msg, Throwable tr) {
        // Debug and info both need level 3, so a level of 2 keeps only warnings and errors, and 1
        // keeps only errors.
        if (enabled && level >= 3) {
            // String.valueOf writes a null message as the text "null".
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled && level >= 3) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled && level >= 2) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (enabled && level >= 1) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /** Stops logging for the rest of the process: called where the session ends (logout, exit, service teardown). */
    public static void close() {
        enabled = false;
    }
}
