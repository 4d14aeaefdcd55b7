/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.util;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

public class Utils {

    /**
     * The JAR file that the class was loaded from, or null when it was not loaded from a JAR.
     */
    public static File getJarFile(Class<?> cls) {
        CodeSource source = cls.getProtectionDomain().getCodeSource();
        if (source == null || source.getLocation() == null) {
            return null;
        }
        try {
            File f = new File(source.getLocation().toURI());
            return f.isFile() && f.getName().toLowerCase().endsWith(".jar") ? f : null;
        } catch (URISyntaxException | IllegalArgumentException e) {
            return null;
        }
    }

    public static String getFullPath(File file) {
        return file.getAbsolutePath();
    }
}
