// A stand-in for the com.lx.permission library, written for this app.
package com.lx.permission;

import android.util.Log;

public final class LogUtil {
    private static final String TAG = "LogUtil";

    private LogUtil() {
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
