/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.plugin;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Owns the class loader that plug-ins are loaded through. JARs added to it later are visible to
 * the classes that it already loaded.
 */
public class PluginManager {

    private static final PluginClassLoader LOADER = new PluginClassLoader();

    public static ClassLoader getClassLoader() {
        return LOADER;
    }

    public static void addURL(URL url) {
        LOADER.addURL(url);
    }

    private static class PluginClassLoader extends URLClassLoader {

        PluginClassLoader() {
            super(new URL[0], PluginManager.class.getClassLoader());
        }

        @Override
        protected void addURL(URL url) {
            super.addURL(url);
        }
    }
}
