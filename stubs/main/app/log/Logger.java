/*
 * Replacement for the app.log logging library: writes to android.util.Log at debug level.
 */
package app.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "Logger";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
