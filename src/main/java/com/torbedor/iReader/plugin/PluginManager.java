package com.torbedor.iReader.plugin;

import java.util.HashMap;

public class PluginManager {
    // Loaded diff plugins: name to a Double version, or JSON text with a "version" field.
    private static final HashMap<String, Object> sLoadedDiffPlugin = new HashMap<>();

    public static HashMap<String, Object> getLoadedDiffPlugin() {
        return sLoadedDiffPlugin;
    }
}
