package com.draroren.extent;

import com.draroren.robot.plugin.PluginManager;
import com.draroren.robot.util.Utils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * A factory that produces instances of ExtentReport implementation depending
 * whether the ExtentReports class is in the class path.
 * 
 */
class ExtentReportFactory {
    
    private static ExtentReportFactory instance;
    /**
     * Tried in this order: the Klov implementation first, then the plain Extent one. The first
     * class that both loads and instantiates is returned.
     */
    private static final String[] IMPL_CLASSES = new String[] {
        ExtentReportFactory.class.getPackage().getName() + ".KlovReportImpl",
        ExtentReportFactory.class.getPackage().getName() + ".ExtentReportImpl"
    };
    
    private ExtentReportFactory() {
        
    }
    
    /**
     * Lazily created singleton. Synchronization ensures that concurrent first calls share one
     * instance.
     */
    public static synchronized ExtentReportFactory getInstance() {
        if (instance == null) {
            instance = new ExtentReportFactory();
        }
        return instance;
    }
    
    /**
     * Performs dynamic class loading of the ExtentReportImpl class and returns
     * its instance if the ExtentReports class happens to be in the class path.
     * 
     * @return an implementation of the ExtentReport interface
     * @throws UnsupportedOperationException if neither the Klov nor the
     * Extent implementation can be loaded
     */
    public ExtentReport getReportInstance() throws UnsupportedOperationException {
        Class implClass = null;
        
        // First pass uses the current class path. If every candidate fails, the
        // IllegalStateException sends control to the catch for a second pass.
        try {
            for (String clazz: IMPL_CLASSES) {
                try {
                    // Load the implementation by name and try the next one on failure
                    implClass = Class.forName(clazz);
                    return (ExtentReport)implClass.newInstance();
                } catch (Throwable e) {
                    continue;
                }
            }
            throw new IllegalStateException();
        } catch (Throwable t) {
            // Second pass adds the JARs beside this extension's JAR, and those in its lib
            // subfolder, to the plugin class path, then retries the candidates. Only the first
            // failure is kept as the reported cause.
            Throwable err = null;
            try {
                File jar = Utils.getJarFile(getClass());
                if (jar != null) {
                    File dir = jar.getParentFile();
                    loadJarsFromFolder(dir);
                    dir = new File(dir, "lib");
                    loadJarsFromFolder(dir);
                    for (String clazz: IMPL_CLASSES) {
                        try {
                            implClass = Class.forName(clazz);
                            return (ExtentReport)implClass.newInstance();
                        } catch (Throwable e1) {
                            if (err == null) {
                                err = e1;
                            }
                            continue;
                        }
                    }
                } 
                // Every outcome that reaches here ends below as UnsupportedOperationException.
                // This includes a null err, which is the case when the extension JAR is not found.
                throw err;
            } catch (Throwable t1) {
                throw new UnsupportedOperationException(t1.getMessage(), t1);
            }
        }
    }
    
    /**
     * Adds only regular files whose names end in .jar, case-insensitively. Subfolders are not
     * searched. A missing or unreadable folder makes listFiles return null and is skipped.
     */
    private void loadJarsFromFolder(File dir) 
            throws MalformedURLException, IOException {
        File[] jars = dir.listFiles();
        if (jars != null && jars.length > 0) {
            for (File f: jars) {
                if (f.isFile() && 
                        f.getName().toLowerCase().endsWith(".jar")) {
                    PluginManager.addURL(f.toURI().toURL());
                }
            }
        }
    }
    
}
