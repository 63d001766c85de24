package com.torbedor.iReader.plugin.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

public class PluginConfig {
    /**
     * The plugin version code: the int meta-data "plugin_version_code" of the manifest's
     * application, 0 when it is missing.
     */
    public static int getVersionCode() {
        Context context = PluginRely.getAppContext();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData.getInt("plugin_version_code") : 0;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(e);
        }
        return 0;
    }
}
