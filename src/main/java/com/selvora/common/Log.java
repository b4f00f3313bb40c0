/*
 * Thin wrappers over android.util.Log that tag every message YJSDK, except i(tag, msg), which logs
 * under the caller's tag.
 */
package com.selvora.common;

/** SDK日志 */
public class Log {
    private static final String TAG = "YJSDK";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
