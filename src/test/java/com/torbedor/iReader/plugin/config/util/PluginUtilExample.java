/*
 * Runs under Robolectric as a demo: it seeds two loaded plugins and mode 3 the way the host app
 * would, then prints each PluginUtil result. It also round-trips text and bytes through temp files
 * and shows the field that fixTFReq sets.
 */
package com.torbedor.iReader.plugin.config.util;

import android.preference.PreferenceManager;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Does the host app's part, then prints what each call returns: mvn -q test -Dtest=PluginUtilExample */
@RunWith(RobolectricTestRunner.class)
public class PluginUtilExample {
    @Test
    public void run() throws Exception {
        PluginManager.getLoadedDiffPlugin().put("pluginWebDiff", 3.5);
        // Stored as JSON text, so getPluginVersion has to parse its version field to get 2.25.
        PluginManager.getLoadedDiffPlugin().put("pluginBookDiff", "{\"version\":\"2.25\"}");
        // commit writes synchronously, so the mode is saved before isLite reads it.
        PreferenceManager.getDefaultSharedPreferences(PluginRely.getAppContext()).edit().putInt("mode", 3).commit();

        System.out.println("getPluginVersion(pluginWebDiff) = " + PluginUtil.getPluginVersion("pluginWebDiff"));
        System.out.println("getPluginVersion(pluginBookDiff) = " + PluginUtil.getPluginVersion("pluginBookDiff"));
        System.out.println("needForceUpdate() = " + PluginUtil.needForceUpdate());
        System.out.println("isLite() = " + PluginUtil.isLite());
        System.out.println("isRunningInMainMarket() = " + PluginUtil.isRunningInMainMarket());
        System.out.println("isRunningInOppo() = " + PluginUtil.isRunningInOppo());
        System.out.println("isRunningInVivo() = " + PluginUtil.isRunningInVivo());
        System.out.println("isVivoAbove7215() = " + PluginUtil.isVivoAbove7215());

        File file = File.createTempFile("plugin", ".txt");
        PluginUtil.writePathContent(file.getPath(), "plugin text");
        System.out.println("read(writePathContent) = " + PluginUtil.read(new FileInputStream(file)));
        File copy = File.createTempFile("plugin", ".bin");
        // copy.length() is evaluated after writeFile returns, because the concatenation runs left
        // to right, so it shows the written size of 3 bytes.
        System.out.println("writeFile() = " + PluginUtil.writeFile(new ByteArrayInputStream(new byte[] {1, 2, 3}), copy.getPath())
                + ", " + copy.length() + " bytes");

        PluginUtil.fixTFReq();
        // h() returns one shared instance, so this reads the same object that fixTFReq changed.
        System.out.println("fixTFReq(): f2.c.h().b = " + f2.c.h().b);
    }
}
