/*
 * Stores the Application instance in a static field at onCreate, so getAppContext returns null
 * until then.
 */
package com.torbedor.iReader.app;

import android.app.Application;
import android.content.Context;

public class APP extends Application {
    private static APP sApp;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
    }

    public static Context getAppContext() {
        return sApp;
    }
}
