package com.draroren.extent;

import com.draroren.robot.scripting.ScriptingContext;

import java.io.File;

/**
 * Encapsulates a single class that wraps and performs functions of the 
 * ExtentReports class which may or may not be available in the class path
 * depending on whether this extension is deployed in the application.
 * <p>
 * Other reporting classes communicate with Extent reports only through this interface.
 * 
 */
interface ExtentReport {

    /**
     * Each started report adds itself to a List stored in the scripting context under this key.
     * Flush reads the list, and the report removes itself once its script ends.
     */
    public static final String CONTEXT_KEY_EXTENT_REPORT_LIST = 
            "CTX_EXTENT_REPORT_LIST";
    
    /**
     * Starts the report for the given scripting context.
     */
    public void startReport(ScriptingContext context, String reportName, 
            String scriptName,
            String scriptDescription,
            String projectName,
            String host,
            int port,
            String klovHost,
            int klovPort,
            boolean includeLogs);
    
    /**
     * Flushes the report to the backend disk file or HTTP server.
     */
    public void flushReport();
        
    public void addAuthor(String author);
    public void addSystemInfo(String param, String value);
    public void addCategory(String category);
    public void setConfiguration(File config);
    
}
