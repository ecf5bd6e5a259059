// A stand-in for the AopArms library, written for this app.
package cn.com.superLei.aoparms;

import android.app.Application;

public final class AopArms {
    private static Application sApp;

    private AopArms() {
    }

    public static void init(Application app) {
        sApp = app;
    }
}
