// A stand-in for the AndroidAutoSize library, written for this app.
package me.jessyan.autosize;

import android.content.Context;

public final class AutoSize {
    private static Context sApplication;

    private AutoSize() {
    }

    /** Stores the application context; no density adaptation is done. */
    public static void initCompatMultiProcess(Context context) {
        sApplication = context.getApplicationContext();
    }
}
