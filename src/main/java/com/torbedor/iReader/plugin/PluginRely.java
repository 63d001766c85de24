package com.torbedor.iReader.plugin;

import android.content.Context;
import android.preference.PreferenceManager;

import com.torbedor.iReader.app.APP;

public class PluginRely {
    public static Context getAppContext() {
        return APP.getAppContext();
    }

    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    /**
     * The app's current mode, saved in the default SharedPreferences under "mode"; 0 when never saved.
     */
    public static int getCurrentMode() {
        return PreferenceManager.getDefaultSharedPreferences(getAppContext()).getInt("mode", 0);
    }

    public static boolean isLite() {
        int mode = getCurrentMode();
        return mode == 3 || mode == 4;
    }
}
