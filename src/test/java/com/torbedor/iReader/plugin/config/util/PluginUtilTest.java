/*
 * Robolectric tests that pin PluginUtil's results: plugin versions from PluginManager's
 * loaded-plugin map, the force-update and lite checks against versionCode and the
 * plugin_version_code meta-data, and stream reading and closing. They also cover file writes, the
 * market checks and the field set by fixTFReq. Helpers edit the shadow PackageInfo and the saved
 * mode, and detect failures logged through LOG.e via ShadowLog.
 */
package com.torbedor.iReader.plugin.config.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Edits the PackageInfo held by Robolectric's shadow package manager, so later reads of
     * versionCode and metaData see the new values; metaData must already exist, since putInt is
     * called on it directly.
     */
    private static void setVersions(int versionCode, int pluginVersionCode) {
        Context context = PluginRely.getAppContext();
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.versionCode = versionCode;
        info.applicationInfo.metaData.putInt("plugin_version_code", pluginVersionCode);
    }

    private static void setMode(int mode) {
        PreferenceManager.getDefaultSharedPreferences(PluginRely.getAppContext()).edit().putInt("mode", mode).commit();
    }

    /**
     * True when any error-level log carrying a throwable has been captured so far, which is the
     * form LOG.e produces.
     */
    private static boolean errorLogged() {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.ERROR && log.throwable != null);
    }

    /**
     * Decodes as UTF-8 to match how the tests encode what they write.
     */
    private static String content(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void pluginVersionFromDoubleOrJsonText() {
        PluginManager.getLoadedDiffPlugin().put("double", 3.5);
        PluginManager.getLoadedDiffPlugin().put("json", "{\"version\":\"2.25\"}");
        assertEquals(3.5, PluginUtil.getPluginVersion("double"), 0);
        assertEquals(2.25, PluginUtil.getPluginVersion("json"), 0);
    }

    @Test
    public void pluginVersionCachesOnlyPositiveResults() {
        // Nothing is loaded under this name yet, so the result is 0.
        assertEquals(0, PluginUtil.getPluginVersion("late"), 0);
        PluginManager.getLoadedDiffPlugin().put("late", 0.0);
        // A value of 0.0 is not cached, so the next lookup sees the later value.
        assertEquals(0, PluginUtil.getPluginVersion("late"), 0);
        PluginManager.getLoadedDiffPlugin().put("late", 1.5);
        assertEquals(1.5, PluginUtil.getPluginVersion("late"), 0);
        PluginManager.getLoadedDiffPlugin().put("late", 2.0);
        // Once 1.5 has been returned it is cached, so replacing it with 2.0 still gives 1.5.
        assertEquals(1.5, PluginUtil.getPluginVersion("late"), 0);
        PluginManager.getLoadedDiffPlugin().put("unreadable", "{\"name\":\"x\"}");
        // JSON text without a version field reads as 0.
        assertEquals(0, PluginUtil.getPluginVersion("unreadable"), 0);
    }

    @Test
    public void forceUpdateFromVersionCodeAndPluginVersionCode() {
        // 700 with 7109999 needs a force update, while lowering versionCode to 699 or raising the
        // plugin code to 7110000 each clears it, so both bounds sit exactly here.
        setVersions(700, 7109999);
        assertTrue(PluginUtil.needForceUpdate());
        setVersions(699, 7109999);
        assertFalse(PluginUtil.needForceUpdate());
        setVersions(700, 7110000);
        assertFalse(PluginUtil.needForceUpdate());
    }

    @Test
    public void readClosesAndCloseLogsItsFailure() {
        final boolean[] closed = {false};
        // Overrides close to record that read closes the stream even when the input is empty.
        ByteArrayInputStream empty = new ByteArrayInputStream(new byte[0]) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        assertEquals("", PluginUtil.read(empty));
        assertTrue(closed[0]);
        // Non-ASCII text round-trips, so read decodes these UTF-8 bytes back to the same string.
        assertEquals("z\u00e9", PluginUtil.read(new ByteArrayInputStream("z\u00e9".getBytes(StandardCharsets.UTF_8))));
        // This close throws, and PluginUtil.close must log the failure instead of propagating it.
        PluginUtil.close(() -> {
            throw new IOException("close failed");
        });
        assertTrue(errorLogged());
    }

    @Test
    public void writeFileIsTrueOnlyWhenBytesWereWritten() throws IOException {
        File file = folder.newFile();
        assertTrue(PluginUtil.writeFile(new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8)), file.getPath()));
        assertEquals("abc", content(file));
        // Empty input writes nothing, so the result is false.
        assertFalse(PluginUtil.writeFile(new ByteArrayInputStream(new byte[0]), file.getPath()));
    }

    @Test
    public void writePathContentReplacesOrLogs() throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), "old content".getBytes(StandardCharsets.UTF_8));
        // The shorter new text fully replaces the old content, leaving no trailing bytes behind.
        PluginUtil.writePathContent(file.getPath(), "new");
        assertEquals("new", content(file));
        assertFalse(errorLogged());
        // The parent directory doesn't exist, so the write fails and is logged rather than thrown.
        PluginUtil.writePathContent(new File(folder.getRoot(), "missing/file").getPath(), "new");
        assertTrue(errorLogged());
    }

    @Test
    public void liteByPluginVersionCodeAndMode() {
        // Mode 3 is lite with the default versions, and mode 1 is not.
        setMode(3);
        assertTrue(PluginUtil.isLite());
        setMode(1);
        assertFalse(PluginUtil.isLite());
        setMode(4);
        // In mode 4, lite also depends on plugin_version_code: 7263000 is lite and 7262999 is not.
        setVersions(800, 7263000);
        assertTrue(PluginUtil.isLite());
        setVersions(800, 7262999);
        assertFalse(PluginUtil.isLite());
    }

    @Test
    public void marketChecksForThisPackage() {
        // Robolectric's default package passes none of the market checks, while isVivoAbove7215
        // stays true until the plugin code is set to 7210699.
        assertFalse(PluginUtil.isRunningInMainMarket());
        assertFalse(PluginUtil.isRunningInOppo());
        assertFalse(PluginUtil.isRunningInVivo());
        assertTrue(PluginUtil.isVivoAbove7215());
        setVersions(800, 7210699);
        assertFalse(PluginUtil.isVivoAbove7215());
    }

    @Test
    public void fixTFReqSetsFieldB() {
        PluginUtil.fixTFReq();
        // fixTFReq must set b to 4 on the shared instance that f2.c.h() returns.
        assertEquals(4, f2.c.h().b);
    }
}
