package sdk.common.core.logging;

import android.util.Log;

/**
 * Stand-in for the SDK's logger: writes to the platform log under the caller's tag.
 */
public class AppLog {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }
}
