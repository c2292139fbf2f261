// Stands in for OkGo's logger (com.lzy.okgo.utils.OkLogger): writes to android.util.Log under the tag "OkGo".
package com.lzy.okgo.utils;

import android.util.Log;

public class OkLogger {
    private static final String TAG = "OkGo";

    public static void i(String msg) { Log.i(TAG, msg); }

    public static void e(String msg) { Log.e(TAG, msg); }

    public static void printStackTrace(Throwable t) { Log.e(TAG, "", t); }
}
