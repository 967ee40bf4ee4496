package com.zalvovan;

/**
 * The platform's logger: every line goes to android.util.Log under the caller's tag.
 */
public class Log {
    private static final String API_TAG = "ZalvovanAPI";

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }

    /** Logs a public API call with its parameters. */
    public static void APICalled(String api, Object params) {
        android.util.Log.i(API_TAG, "called " + api + " " + params);
    }

    /** Logs the result that a public API call hands back to its caller. */
    public static void APICallback(String api, Object result) {
        android.util.Log.i(API_TAG, "callback " + api + " " + result);
    }
}
