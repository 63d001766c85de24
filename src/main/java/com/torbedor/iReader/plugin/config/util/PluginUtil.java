/*
 * Static helpers for a plugin host. They read a plugin's version from the loaded-plugin table and
 * cache it per name. They use the installed package name and version codes to decide whether a
 * forced update or lite mode applies. They also copy streams into strings or files. The only
 * shared state is the plain, unsynchronized HashMap in sPluginVersion. Failures are logged or
 * swallowed rather than thrown, so callers see errors only through return values.
 */
package com.torbedor.iReader.plugin.config.util;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.config.PluginConfig;
import com.torbedor.iReader.tools.LOG;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONObject;

public class PluginUtil {
    /**
     * Plugin versions cached by plugin name. Only positive values are served from the cache, so a
     * stored null or zero leads to a fresh table lookup on the next call.
     */
    private static HashMap<String, Double> sPluginVersion = new HashMap<>();

    /**
     * Checks the cache first, then the loaded-plugin table entry. A Double entry is used as is;
     * any other entry is read as JSON and its "version" string is parsed. For example, an entry of
     * {"version":"2.5"} returns 2.5 and caches it. A missing entry returns 0.
     */
    public static double getPluginVersion(String name) {
        Double version = sPluginVersion.get(name);
        if (version != null && version > 0) {
            return version;
        }
        Object object = PluginManager.getLoadedDiffPlugin().get(name);
        if (object == null) {
            sPluginVersion.put(name, version);
            return version != null ? version.doubleValue() : 0;
        }
        if (object instanceof Double) {
            version = (Double) object;
            sPluginVersion.put(name, version);
            return version;
        }
        // Bad JSON or a non-numeric version string is ignored, so version keeps its earlier value
        // and may be null, which returns 0.
        try {
            JSONObject json = new JSONObject(object.toString());
            String str = json.optString("version");
            if (str != null) {
                version = Double.valueOf(str);
            }
        } catch (Throwable e) {
        }
        sPluginVersion.put(name, version);
        return version != null ? version.doubleValue() : 0;
    }

    /**
     * True when the installed versionCode is at least 700 and the config version code is below
     * 7110000. Four package names each clear the flag at their own raw-code threshold. For
     * example, raw code 74000 under the last package stays true because it is below 74910.
     */
    public static boolean needForceUpdate() {
        int rawVersionCode = getRawVersionCode();
        String pn = PluginRely.getAppContext().getPackageName();

        boolean r = rawVersionCode >= 700 && PluginConfig.getVersionCode() < 7110000;

        if (r && "com.oppo.reader".equals(pn)) {
            if (rawVersionCode >= 62410) {
                r = false;
            }

        }
        if (r && "com.chaozh.xincao.reader".equals(pn)) {
            if (rawVersionCode >= 62420) {
                r = false;
            }

        }
        if (r && "com.heytap.reader".equals(pn)) {
            if (rawVersionCode >= 62600) {
                r = false;
            }

        }
        if (r && "com.chaozh.iReader".equals(pn)) {
            if (rawVersionCode >= 74910) {
                r = false;
            }
        }
        return r;
    }

    @Deprecated
    private static int getRawVersionCode() {
        // Returns -1 if the package lookup fails, which is below 700 and so keeps needForceUpdate
        // false.
        int versionCode = -1;
        try {
            PackageManager manager = PluginRely.getAppContext().getPackageManager();
            versionCode = manager.getPackageInfo(PluginRely.getAppContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(e);
        }

        return versionCode;
    }

    /**
     * Reads the whole stream in 4 KB chunks and decodes it as UTF-8. Returns "" for an empty
     * stream or on any exception. The given stream is always closed.
     */
    public static final String read(InputStream is) {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] data = new byte[4096];
            int len = 0;
            // The loop stops when read returns 0 or -1.
            while ((len = is.read(data, 0, data.length)) > 0) {
                baos.write(data, 0, len);
            }
            if (baos.size() > 0) {
                return new String(baos.toByteArray(), "UTF-8");
            }
        } catch (Exception e) {
        } finally {
            PluginUtil.close(is);
            PluginUtil.close(baos);
        }
        return "";
    }

    public static final void close(Closeable close) {
        try {
            if (close != null) {
                close.close();
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * Returns true only if at least one byte was copied. The input stream is not closed here, so
     * the caller still owns it.
     */
    public static boolean writeFile(InputStream is, String pathWithNameAndSuffix) {
        boolean ret = false;
        if (is == null) {
            return ret;
        }
        OutputStream os = null;
        try {
            File file = new File(pathWithNameAndSuffix);
            // FileOutputStream creates the file again after delete, so the copy starts with an
            // empty file.
            if (file.exists()) {
                file.delete();
            } else {
                file.createNewFile();
            }
            os = new BufferedOutputStream(new FileOutputStream(pathWithNameAndSuffix));
            int read = 0;
            int len = 0;
            byte[] data = new byte[1024];
            while ((read = is.read(data, 0, data.length)) > 0) {
                os.write(data, 0, read);
                len += read;
            }
            if (len > 0) {
                ret = true;
            }
        } catch (IOException e) {
            LOG.e(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        }
        return ret;
    }

    /**
     * FileWriter opens the file without append, so any existing content is replaced. It uses the
     * platform default charset. Errors are only logged.
     */
    public static void writePathContent(String path, String content) {
        BufferedWriter bufferedWriter = null;
        try {
            File file = new File(path);
            bufferedWriter = new BufferedWriter(new FileWriter(file));
            bufferedWriter.write(content);
            bufferedWriter.flush();
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        }
    }

    /**
     * Above 7280000 the answer is true only for current modes 3 or 4. From 7263000 up to that
     * point it defers to PluginRely.isLite(). Below 7263000, or on any Throwable, it returns
     * false.
     */
    public static boolean isLite() {
        try {
            if (PluginConfig.getVersionCode() >= 7280000) {
                int mode = PluginRely.getCurrentMode();
                if (mode == 3 || mode == 4) {
                    return true;
                }
            }else if (PluginConfig.getVersionCode() >= 7263000) {
                return PluginRely.isLite();
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Requires an exact match with one of three package names.
     */
    public static boolean isRunningInMainMarket() {
        String packageName = APP.getAppContext().getPackageName();
        return "com.chaozh.iReaderFree".equals(packageName) ||
                "com.chaozh.iReaderFree15".equals(packageName) ||
                "com.chaozh.iReaderFree15.store".equals(packageName);
    }

    /**
     * Uses a prefix match, so suffixed package names also count. A null or empty name returns
     * false.
     */
    public static boolean isRunningInOppo() {
        String packName = PluginRely.getPackageName();
        return !TextUtils.isEmpty(packName) && (packName.startsWith("com.oppo.reader")
                || packName.startsWith("com.chaozh.xincao.reader")
                || packName.startsWith("com.heytap.reader"));
    }

    public static boolean isRunningInVivo() {
        String packName = APP.getAppContext().getPackageName();
        return TextUtils.equals(packName,"com.chaozh.iReader");
    }

    public static boolean isVivoAbove7215() {
        return PluginConfig.getVersionCode() >= 7210700;
    }

    /**
     * Any reflection failure is ignored, so the call does nothing if the class, method or field
     * cannot be found.
     */
    public static void fixTFReq() {
        // Sets field "b" of the instance returned by f2.c.h() to 4 via reflection
        try {
            Class<?> cClass = Class.forName("f2.c");
            Object o = cClass.getDeclaredMethod("h").invoke(null);
            Field field = cClass.getDeclaredField("b");
            field.setAccessible(true);
            field.setInt(o, 4);
        } catch (Throwable throwable) {
        }
    }
}
