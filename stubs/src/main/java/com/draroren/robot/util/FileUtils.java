/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

public class FileUtils {

    /**
     * The path of file relative to the folder of the report file base, with '/' separators, or
     * null when there is none (e.g. another drive).
     */
    public static String getRelativePath(File file, File base) throws IOException {
        Path dir = base.getCanonicalFile().getParentFile().toPath();
        try {
            return dir.relativize(file.getCanonicalFile().toPath()).toString().replace(File.separatorChar, '/');
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
