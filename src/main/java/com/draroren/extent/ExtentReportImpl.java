/*
 * Writes one script run into an Extent report. startReport opens the report file, or appends to it
 * if it exists, starts a test, and registers this object as command, script and HTML log listener.
 * While the script runs, screenshot, warning and step output objects, and new log lines if
 * requested, become log entries of that test. When the matching script ends, a summary entry is
 * added, the test is ended with a status taken from the exit code, and the report is flushed and
 * closed. The listeners are then removed and the instance leaves the report list kept in the
 * context.
 */
package com.draroren.extent;

import com.relevantcodes.extentreports.ExtentReports;
import com.relevantcodes.extentreports.ExtentTest;
import com.relevantcodes.extentreports.LogStatus;
import com.relevantcodes.extentreports.NetworkMode;
import com.draroren.robot.ApplicationSupport;
import com.draroren.robot.scripting.ScriptEvent;
import com.draroren.robot.scripting.ScriptListener;
import com.draroren.robot.scripting.ScriptManager;
import com.draroren.robot.scripting.ScriptingContext;
import com.draroren.robot.scripting.commands.CommandEvent;
import com.draroren.robot.scripting.commands.CommandListener;
import com.draroren.robot.scripting.commands.OutputObject;
import com.draroren.robot.scripting.commands.ScriptLogger;
import com.draroren.robot.scripting.commands.impl.ScreenshotCommand;
import com.draroren.robot.scripting.commands.impl.StepInfo;
import com.draroren.robot.scripting.commands.impl.WarningCommand;
import com.draroren.robot.util.FileUtils;
import com.draroren.robot.util.Utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

/**
 * An implementation of the ExtentReport.
 * <p>
 * The class also handles building reports in the Extent report HTML format and
 * propagates important enevents occurring during the test execution to the Extent
 * logs.
 * 
 */
class ExtentReportImpl implements ExtentReport, ScriptListener,CommandListener, PropertyChangeListener {
    
    /**
     * Used when no test name is given and the context's interpret has no script URI to take a file
     * name from.
     */
    public static final String UNTITLED_TEST_NAME = "Untitled test";
    
    // The Extent report output file
    private File reportFile = null;
    /**
     * Both stay null until startReport succeeds, so the add and flush methods do nothing before
     * that.
     */
    private ExtentReports extentReport;
    private ExtentTest extentTest;
    /**
     * Listeners are registered on the shared script manager, so events from other contexts arrive
     * too and are filtered by this number.
     */
    private int contextNo; // The associated scripting context number
    /**
     * Set from the includeLogs argument; gates forwarding of new execution log lines in
     * propertyChange.
     */
    private boolean recordLogs;
    private boolean serverMode;
    
    /**
     * Fails with ClassNotFoundException when either library is absent, which makes the factory's
     * newInstance call fail so it can try the next implementation.
     */
    public ExtentReportImpl() throws ClassNotFoundException {
        // Test if we can load the ExtentReports class
        Class.forName("com.relevantcodes.extentreports.ExtentReports");
        Class.forName("freemarker.template.TemplateModelException");
    }
    
    @Override
    public void startReport(ScriptingContext context, 
            String file, 
            String testName,
            String testDesc,
            String projectName,
            String mongoHost, 
            int mongoPort, 
            String klovHost, 
            int klovPort, 
            boolean recordLogs) {
        
        // Boolean.valueOf treats a missing property as false, so only a "true" value (any case)
        // skips the report and leaves every field null.
        if (Boolean.valueOf(System.getProperty(ScriptManager.OUTPUT_DISABLED_FLAG))) {
            return;
        }
        
        // Only the first call sets up the report; later calls on the same instance are ignored
        // because reportFile is then set.
        if (reportFile == null) {
            contextNo = context.getSeqNo();
            // A non-null host alone switches the report to online network mode and enables the
            // project and host settings below.
            this.serverMode = mongoHost != null;
            this.recordLogs = recordLogs;
            
            reportFile = new File(file);
            // A relative name is resolved against the _REPORT_DIR variable, e.g. "ext.html" with
            // _REPORT_DIR "/out" gives "/out/ext.html".
            if (!reportFile.isAbsolute()) {
                reportFile = new File(context.getVariableAsString(
                        "_REPORT_DIR"), file);
            }
            
            // An existing file is appended to rather than overwritten (the second argument is
            // replaceExisting).
            boolean append = reportFile.exists();
            // Passing !append means an existing file is kept and added to, while a missing file is
            // created fresh.
            extentReport = new ExtentReports(reportFile.getPath(), 
                    !append,
                    serverMode ? NetworkMode.ONLINE : NetworkMode.OFFLINE);
            
            // Set a MongoDB configuration if entered
            if (serverMode) {
                if (projectName != null) {
                    // Surrounding whitespace is trimmed from the project name; a null name assigns
                    // no project.
                    extentReport.assignProject(projectName.trim());
                }
                extentReport.x(mongoHost, mongoPort);
            }
            
            // Determine the test name
            if (testName == null) {
                // Falls back to the script's file name, then to the untitled constant when the
                // interpret has no URI.
                testName = getScriptFileName(context);
                if (testName == null) {
                    testName = UNTITLED_TEST_NAME;
                }
            }
            if (testDesc == null) {
                testDesc = "";
            }
            extentTest = extentReport.startTest(testName, testDesc);
            // The list is shared through the context so Flush can reach every running report; this
            // instance removes itself when the script ends.
            List<ExtentReport> reports = (List)context.get(CONTEXT_KEY_EXTENT_REPORT_LIST);
            if (reports == null) {
                reports = new ArrayList();
                context.put(CONTEXT_KEY_EXTENT_REPORT_LIST, reports);
            }
            reports.add(this);
            // Uses the script's start date, if the context stored one, so the test's start time
            // isn't the moment the report was opened.
            Date date = (Date)context.get("CONTEXT_EXECUTION_START_DATE");
            if (date != null) {
                extentTest.setStartedTime(date);
            }
            // Output objects produced before the report started are replayed here so earlier
            // screenshots, warnings and steps still appear.
            List<OutputObject> outputObjects = context.getOutputObjects();
            if (outputObjects != null && !outputObjects.isEmpty()) {
                for (OutputObject oo: outputObjects) {
                    addObjectToExtentReport(oo, context);
                }
            }
            // These three registrations are undone in the finally block of scriptEvent.
            context.getScriptManager().addCommandListener(this);
            context.getScriptManager().addScriptListener(this);
            context.getExecutionLog().addHtmlLogListener(this);
            StringBuilder msg = new StringBuilder();
            msg.append("Test results are being saved to the Extent report at ");
            // The link points at the report's file path and is written to the HTML execution log.
            msg.append("<a href=\"file://")
                    .append(reportFile)
                    .append("\">")
                    .append(reportFile)
                    .append("</a>");
            context.getExecutionLog().logInfo(msg.toString());
        }
    }
    
    @Override
    public void flushReport() {
        // Safe to call before startReport or when output is disabled; it then does nothing.
        if (extentReport != null) {
            extentReport.flush();
        }
    }
    
    @Override
    public void addAuthor(String author) {
        if (extentTest != null) {
            extentTest.assignAuthor(author);
        }
    }
    
    @Override
    public void addSystemInfo(String param, String value) {
        if (extentReport != null) {
            extentReport.addSystemInfo(param, value);
        }
    }
    
    
    @Override
    public void addCategory(String category) {
        if (extentTest != null) {
            extentTest.assignCategory(category);
        }
    }
    
    @Override
    public void setConfiguration(File config) {
        if (extentReport != null) {
            extentReport.loadConfig(config);
        }
    }
    
    @Override
    public void scriptEvent(ScriptEvent event) {
        // Reacts only to events of its own context and, among them, only to type 10.
        if (event.getContext().getSeqNo() == contextNo) {
            switch (event.getType()) {
                case 10:
                    // Add final log
                    try {
                        // The summary is logged before endTest so it lands inside the test.
                        addFinalLog(event.getContext());
                        extentReport.endTest(extentTest);
                        // An exit code of 0 gives PASS; any other code gives FAIL.
                        LogStatus robotStatus = event.getContext().getExitCode() == 0 ? LogStatus.PASS : LogStatus.FAIL;
                        extentTest.getTest().setStatus(robotStatus);
                        
                        extentReport.flush();
                        extentReport.close();
                        
                        // Only print to out if in sole console mode.
                        if (event.getScriptManager().isConsoleMode()) {
                            // Prints either the report location or the report-off message, and
                            // only in console mode.
                            String outParam = System.getProperty(ScriptManager.OUTPUT_DISABLED_FLAG);
                            boolean outputDisabled = outParam != null && outParam.equals("true");
                            if (!outputDisabled) {
                                System.out.println(MessageFormat.format(
                                        ApplicationSupport.getString("reportProvider.default.cliMsgReportAvailable"), 
                                        Utils.getFullPath(reportFile)));
                            } else {
                                System.out.println(
                                        ApplicationSupport.getString("reportProvider.default.cliMsgReportOff"));
                            }
                        }
                    } catch (Throwable t) {
                        // Report failures are printed and logged as severe but never thrown out of
                        // the listener.
                        t.printStackTrace();
                        event.getContext().getExecutionLog().logSevere("Failed to create the Extent report at " + reportFile + 
                                " for " + t.getClass().getName() + ": " + t.getMessage(), false);
                    } finally {
                        // Runs even when building the report failed, so a finished context leaves
                        // no listeners or list entry behind.
                        event.getScriptManager().removeCommandListener(this);
                        event.getScriptManager().removeScriptListener(this);
                        event.getContext().getExecutionLog().removeHtmlLogListener(this);
                        List<ExtentReport> reports = (List)event.getContext().get(CONTEXT_KEY_EXTENT_REPORT_LIST);
                        if (reports != null) {
                            reports.remove(this);
                        }
                    }
                    break;
            }
        }
    }
    
    @Override
    public void commandEvent(CommandEvent e) {
        if (e.getContext().getSeqNo() == contextNo) {
            // Only output changes that carry an OutputObject are forwarded; every other command
            // event is ignored.
            if (e.getActionCode().equals("OUTPUT_CHANGED_EVENT")) {
                Object o = e.getCustomObject();
                if (o instanceof OutputObject) {
                    addObjectToExtentReport((OutputObject)o, e.getContext());
                }
            }
        }
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Log lines are forwarded only when includeLogs was true at start; they go in at INFO
        // status.
        if (recordLogs) {
            if (ScriptLogger.PROPERTY_CHANGE_NEW_LOG.equals(evt.getPropertyName())) {
                extentTest.log(LogStatus.INFO, evt.getNewValue().toString());
            }
        }
    }
    
    
    /**
     * Converts a TPJ5 output object to Extent Reports output and adds it to the 
     * Extent report. If the screen image object is supplied, its image is linked
     * by its path relative to the report file (or by its absolute path if that fails).
     * 
     * @param oo the object to add to the Extent report
     * @param context the executioncontext
     */
    private void addObjectToExtentReport(OutputObject oo, ScriptingContext context) {
        
        // Type 1 is read as a screenshot, 12 as a warning and 51 as a step; any other type adds
        // nothing.
        switch (oo.getType()) {
            case 1:
                ScreenshotCommand.ScreenshotInfo screenshot = (ScreenshotCommand.ScreenshotInfo)oo;
                StringBuilder builder = new StringBuilder();
                builder.append(screenshot.description == null ? "" : screenshot.description);
                String imgPath = null;
                IOException err = null;
                try {
                    // The image is linked relative to the report file so the report can move with
                    // its images.
                    imgPath = FileUtils.getRelativePath(screenshot.imageFile, reportFile);
                } catch (IOException ioe) {
                    err = ioe;
                }
                // Reached both when the path helper throws and when it returns null; the absolute
                // path is used and a warning logged.
                if (imgPath == null) {
                    imgPath = screenshot.imageFile.getAbsolutePath(); // Fallback
                    
                    StringBuilder msg = new StringBuilder("Failed to determine relative path of image ");
                    msg.append(screenshot.imageFile)
                            .append(" to the report file at ")
                            .append(reportFile);
                    if (err != null) {
                        msg.append(" (")
                            .append(err.getClass().getName())
                            .append(": ")
                            .append(err.getMessage() + ")");
                    }
                    context.getExecutionLog().log(Level.WARNING, msg.toString());
                }
                // The screen capture markup follows the description in a single INFO entry.
                builder.append(extentTest.addScreenCapture(imgPath));
                extentTest.log(LogStatus.INFO, builder.toString());
                break;
            case 12:
                String warning = ((WarningCommand.WarningInfo)oo).description;
                extentTest.log(LogStatus.WARNING, warning);
                break;
            case 51:
                StepInfo stepInfo = (StepInfo)oo;
                LogStatus status = mapStatus(stepInfo.getResult());
                extentTest.log(status, stepInfo.getName());
                break;
        }
    }
    
    // Used only for steps
    private LogStatus mapStatus(String result) {
        // Comparison ignores case, so "PASS" and "pass" both give PASS; "na" and "nt" both map to
        // SKIP.
        if (result != null) {
            if (result.equalsIgnoreCase("fail")) {
                return LogStatus.FAIL;
            } else if (result.equalsIgnoreCase("pass")) {
                return LogStatus.PASS;
            } else if (result.equalsIgnoreCase("na")) {
                return LogStatus.SKIP;
            } else if (result.equalsIgnoreCase("nt")) {
                return LogStatus.SKIP;
            }
        }
        // Null or any unrecognised result is logged with UNKNOWN status.
        return LogStatus.UNKNOWN;
    }
    
    /**
     * Returns only the last path element of the interpret's URI, or null when there is no URI.
     */
    private String getScriptFileName(ScriptingContext context) {
        String scriptFileName = null;
        URI uri = context.getInterpret().getURI();
        if (uri != null) {
            scriptFileName = new File(uri).getName();
        }
        return scriptFileName;
    }
    
    private void addFinalLog(ScriptingContext context) {
        
        // Look for the execution log next to the report file
        StringBuilder reports = new StringBuilder();
        // The link to the execution log is added only if the log file sits in the report's
        // directory.
        File logFile = new File(reportFile.getParent(), ScriptLogger.LOG_FILE_NAME);
        if (logFile.exists()) {
            reports.append("execution log (<a href=\"").append(ScriptLogger.LOG_FILE_NAME).append("\">");
            reports.append(ScriptLogger.LOG_FILE_NAME).append("</a>)");
        }

        // Reads _REPORT_FILE, then _REPORT_FILE_2, _REPORT_FILE_3 and so on, stopping at the first
        // missing variable; with two reports the loop adds both and stops when _REPORT_FILE_3 is
        // null.
        String nativeReport = context.getVariableAsString("_REPORT_FILE");
        if (nativeReport != null) {
            int reportNo = 1;
            do {
                if (reports.length() > 0) {
                    reports.append(", ");
                }
                String fileName = new File(nativeReport).getName();
                // Only the file name is linked, so the link resolves against the Extent report's
                // directory.
                reports.append("Robot report (<a href=\"").append(fileName).append("\">");
                reports.append(fileName).append("</a>)");
                nativeReport = context.getVariableAsString("_REPORT_FILE_" + ++reportNo);
            } while (nativeReport != null);
        }
        // The prefix is added only when at least one other report was found.
        if (reports.length() > 0) {
            reports.insert(0, " Other reports: ");
        }
        String scriptFileName = getScriptFileName(context);
        
        StringBuilder log = new StringBuilder();
        if (scriptFileName != null) {
            log.append("The <code>").append(scriptFileName).append("</code> test script");
        } else {
            log.append("The test script");
        }
        log.append(" finished with the exit code of ").append(context.getExitCode()).append(".");
        if (reports.length() > 0) {
            log.append(reports);
        }
        
        LogStatus logStatus = LogStatus.INFO;
        // A non-zero exit code marks the summary entry as FAIL rather than INFO.
        if (context.getExitCode() != 0) {
            logStatus = LogStatus.FAIL;
        }
        extentTest.log(logStatus, log.toString());
    }
    
}
