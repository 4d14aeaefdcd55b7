/*
 * Builds an Extent HTML report for one scripting context, and can also push it to a Klov server
 * backed by MongoDB. startReport sets up the reporters and a single test, registers this instance
 * in the context's report list, replays output objects already collected, and then subscribes to
 * command events, script events and the HTML execution log. Later output objects, log messages and
 * step results reach the test as log entries through those listener callbacks. When the owning
 * context's finish event arrives, a summary entry is added and the test is ended with PASS or FAIL
 * from the exit code. The report is then flushed, and the listeners and the registration are
 * removed again.
 */
package com.draroren.extent;

import com.aventstack.extentreports.ExtentReports;
import com.aventstack.extentreports.ExtentTest;
import com.aventstack.extentreports.MediaEntityBuilder;
import com.aventstack.extentreports.Status;
import com.aventstack.extentreports.reporter.ExtentHtmlReporter;
import com.aventstack.extentreports.reporter.KlovReporter;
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
 * Provides an Extent report implementation for Robot.
 */
public class KlovReportImpl implements ExtentReport, ScriptListener, CommandListener, PropertyChangeListener {

    /**
     * Test name used when neither a name parameter nor the script's file name is available.
     */
    public static final String UNTITLED_TEST_NAME = "Untitled test";    
    /**
     * Stays null until startReport runs its setup, which makes it the guard against a second
     * start. It is also the base for relative screenshot paths and for the summary's link targets.
     */
    private File reportFile = null;
    private ExtentHtmlReporter htmlReporter;
    private ExtentReports extentReport;
    private ExtentTest extentTest;
    /**
     * Sequence number of the context that started the report. Each listener callback ignores
     * events whose context has a different number.
     */
    private int contextNo;
    /**
     * When true, each new execution log message is copied into the test as an INFO entry.
     */
    private boolean recordLogs;
    /**
     * True only when both a MongoDB host and a Klov host were given. It selects Klov attachment
     * and absolute screenshot paths.
     */
    private boolean serverMode;
    /**
     * Makes the class path warning for screenshot posting appear at most once per report instance.
     */
    private boolean mimeErrorMsgShown = false;

    /**
     * Throws ClassNotFoundException when the KlovReporter class cannot be loaded, so no instance
     * can exist without it on the class path.
     */
    public KlovReportImpl() throws ClassNotFoundException {
        // Fail if the legacy Extent is detected
        Class.forName("com.aventstack.extentreports.reporter.KlovReporter");
    }
    
    /**
     * Only the first call on an instance sets anything up; later calls do nothing because
     * reportFile is already set. Boolean.valueOf on a missing property gives false, so output is
     * suppressed only when the property reads true in any letter case.
     */
    @Override
    public void startReport(ScriptingContext context, String file, 
            String testName, String testDesc, String projectName, 
            String mongoHost, int mongoPort, String klovHost, int klovPort, boolean recordLogs) {
        // We suppress the operation if the output is disabled by command line
        if (Boolean.valueOf(System.getProperty(ScriptManager.OUTPUT_DISABLED_FLAG))) {
            return;
        }
        // We do not allow multiple instances of the report
        if (this.reportFile == null) {
            contextNo = context.getSeqNo();
            // A host given without the other leaves server mode off, and only the local HTML file
            // is written.
            serverMode = mongoHost != null && klovHost != null;
            this.recordLogs = recordLogs;
           
            // Initialise the report
            this.reportFile = new File(file);
            // A relative path such as reports/out.html is resolved against the _REPORT_DIR
            // variable, giving <dir>/reports/out.html. A null parent makes File keep the path as
            // given.
            if (!reportFile.isAbsolute()) {
                this.reportFile = new File(context.getVariableAsString("_REPORT_DIR"), file);
            }
            // The HTML reporter doesn't create a missing report folder.
            reportFile.getAbsoluteFile().getParentFile().mkdirs();
            
            // We use the append property if the report location points 
            // to an existing file.
            boolean append = reportFile.exists();
            extentReport = new ExtentReports();
            htmlReporter = new ExtentHtmlReporter(reportFile);
            // With append on, the HTML reporter keeps the tests already stored in an existing file
            // instead of starting from scratch.
            htmlReporter.setAppendExisting(append);
            extentReport.attachReporter(htmlReporter);
            
            // Start a MongoDB connection if the database address was provided
            if (serverMode) {
                KlovReporter klov = new KlovReporter();
                klov.setReportName(testName);
                if (projectName != null) {
                    klov.setProjectName(projectName.trim());
                }
                klov.initMongoDbConnection(mongoHost, mongoPort);
                StringBuilder b = new StringBuilder();
                if (!klovHost.contains("://")) 
                    b.append("http://");
                b
                  .append(klovHost)
                  .append(':')
                  .append(klovPort);
                String url = b.toString();
                klov.setKlovUrl(url);
                extentReport.attachReporter(klov);
                // The same builder is reused: after the URL has been read out, the builder is
                // wrapped into an HTML link for the execution log.
                b.insert(0, "The Extent report is being uploaded to the Klov server at <a href=\"");
                b.append("\">").append(url).append("</a>");
                context.getExecutionLog().log(Level.INFO, b.toString());
            }
            
            // Create a new test.

            if (testName == null) {
                // The name falls back to the script file name, then to the fixed untitled name.
                testName = getScriptFileName(context);
                if (testName == null) {
                    testName = UNTITLED_TEST_NAME;
                }
            }
            if (testDesc == null) {
                testDesc = "";
            }
            // The single test that all later log entries from this instance go to.
            extentTest = extentReport.createTest(testName, testDesc); 
            
            // Register this report with the context
            @SuppressWarnings("unchecked")
			List<ExtentReport> reports = (List<ExtentReport>)
                    context.get(CONTEXT_KEY_EXTENT_REPORT_LIST);
            // The list is shared through the context and created on first use, so several reports
            // started in one context append to the same list.
            if (reports == null) {
                reports = new ArrayList<>();
                context.put(CONTEXT_KEY_EXTENT_REPORT_LIST, reports);
            }
            reports.add(this);
            
            // Set the execution start date
            Date date = (Date) context.get("CONTEXT_EXECUTION_START_DATE");
            // The start time is set back to the context's execution start when that value exists,
            // so the test's span covers work done before the report was started.
            if (date != null) {
                extentTest.getModel().setStartTime(date);
            }
            
            // Process all pre-existing output objects.
            List<OutputObject> outputObjects = context.getOutputObjects();
            // Objects emitted before startReport are replayed in order, so earlier screenshots,
            // warnings and steps still appear in the test.
            if (outputObjects != null && !outputObjects.isEmpty()) {
                for (OutputObject oo : outputObjects) {
                    addObjectToExtentReport(oo, context);
                }
            }
                        
            // Add the listeners
            context.getScriptManager().addCommandListener(this);
            // Listeners are added only after the test exists, since the callbacks write to
            // extentTest.
            context.getScriptManager().addScriptListener(this);
            context.getExecutionLog().addHtmlLogListener(this);
                        
            // Log a message of the report location
            StringBuilder msg = new StringBuilder();
            msg.append("Test results are being saved to the Extent report at ");
            msg.append("<a href=\"file://")
                .append(reportFile)
                .append("\">")
                .append(reportFile)
                .append("</a>");
            context.getExecutionLog().logInfo(msg.toString());
        }
    }

    /**
     * Writes the current state to the attached reporters; does nothing before startReport has
     * created the report.
     */
    @Override
    public void flushReport() {
        if (this.extentReport != null) {
            this.extentReport.flush();
        }
    }

    /**
     * Like the other setters below, silently ignored when startReport has not created a test or
     * report yet.
     */
    @Override
    public void addAuthor(String author) {
        if (extentTest != null) extentTest.assignAuthor(author);
    }

    @Override
    public void addSystemInfo(String param, String value) {
        if (extentReport != null) extentReport.setSystemInfo(param, value);
    }

    @Override
    public void addCategory(String category) {
        if (extentTest != null) extentTest.assignCategory(category);
    }

    @Override
    public void setConfiguration(File config) {
        // Loads the HTML reporter's XML configuration; ignored before startReport.
        if (htmlReporter != null) htmlReporter.loadXMLConfig(config);
    }

    /**
     * Handles a single event type, and only for the owning context. The finally block unregisters
     * all three listeners and the context list entry even when reporting failed, so no further
     * events reach this instance.
     */
    @Override
    public void scriptEvent(ScriptEvent event) {
        // Process only the points of this report's context
        if (event.getContext().getSeqNo() == contextNo) {
            switch (event.getType()) {
                
                // The script has finished
                case 10:
                    try {
                        // Add a final log to the report
                        addFinalLog(event.getContext());
                        
                        extentTest.getModel().end();
                        // Exit code 0 maps to PASS and any other value to FAIL. The status is set
                        // explicitly on the test model.
                        Status robotStatus = event.getContext().getExitCode()==0 ? Status.PASS : Status.FAIL;
                        
                        extentTest.getModel().setStatus(robotStatus);
                        extentReport.flush();
                        // The test is removed from the ExtentReports object only after the flush
                        // has written it.
                        extentReport.removeTest(extentTest);
                        if (event.getScriptManager().isConsoleMode() ) {
                            
                            // Check if we run in the console mode without disabled output.
                            String outParam = System.getProperty(ScriptManager.OUTPUT_DISABLED_FLAG);
                            // In console mode, either the report path or a notice that output is
                            // off is printed to standard output.
                            boolean outputDisabled = outParam != null && outParam.equals("true");
                            if (!outputDisabled) {
                                System.out.println(MessageFormat.format(ApplicationSupport.getString(
                                        "reportProvider.default.cliMsgReportAvailable"), Utils.getFullPath(reportFile)));
                            } else {
                                System.out.println(ApplicationSupport.getString("reportProvider.default.cliMsgReportOff"));
                            }
                        }
                    } catch (Throwable t) {
                        // Any failure is printed and logged as severe but not rethrown, so the
                        // finally block still runs and the script's own finish processing
                        // continues.
                        t.printStackTrace();
                        event.getContext().getExecutionLog().logSevere("Failed to create the Extent report at "
                                + reportFile + " for " + t.getClass().getName() + ": " + t.getMessage(), false);
                    } finally {
                        
                        // Unregister from the scripting events and text output
                        event.getScriptManager().removeCommandListener(this);
                        event.getScriptManager().removeScriptListener(this);
                        event.getContext().getExecutionLog().removeHtmlLogListener(this);
                        
                        // Unregister report from the context
                        @SuppressWarnings("unchecked")
						List<ExtentReport> reports = (List<ExtentReport>)
                                event.getContext().get(CONTEXT_KEY_EXTENT_REPORT_LIST);
                        if (reports != null) 
                            reports.remove(this);
                    }
                    break;
            }
        }
    }
    
    /**
     * Only OUTPUT_CHANGED_EVENT commands of the owning context whose custom object is an
     * OutputObject reach the report. Other events and payload types are ignored.
     */
    @Override
    public void commandEvent(CommandEvent e) {
        
        // Process only the points of this report's context
        if (e.getContext().getSeqNo() == contextNo) {
            
            // Filter for the output objects
            if (e.getActionCode().equals("OUTPUT_CHANGED_EVENT")) {
                Object o = e.getCustomObject();
                if (o instanceof OutputObject) {
                    addObjectToExtentReport((OutputObject) o, e.getContext());
                }
            }
        }    
    }
    
    /**
     * Receives HTML log changes from the execution log. Only new-log properties are copied, and
     * only when log recording was requested.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        
        // Convert log messages to the report text logs.
        if (recordLogs && ScriptLogger.PROPERTY_CHANGE_NEW_LOG.equals(evt.getPropertyName())) {
            extentTest.log(Status.INFO, evt.getNewValue().toString());
        }
    }
    
    /**
     * Dispatches on the output object's numeric type and casts it to the matching info class.
     * Types not listed are dropped without an entry.
     */
    private void addObjectToExtentReport(OutputObject oo, ScriptingContext context) {
        
        switch (oo.getType()) {
            
            // Screen shot
            case 1:
                
                // Add the screen shot link to the test
                ScreenshotCommand.ScreenshotInfo si = (ScreenshotCommand.ScreenshotInfo) oo;
                
                // The entry text is the screenshot description, or empty when it has none.
                StringBuilder b = new StringBuilder();
                // First, put the image description to the report text
                b.append( si.description == null ? "" : si.description );
                
                // Second, determine the relative file path. If it can't be determined,
                // use the absolute path and log a warning
                String imgPath = null;  
                IOException err = null;
                try {
                    // A relative path is tried first. If it throws or returns null, the absolute
                    // path is used and a warning is logged, carrying the exception when there was
                    // one.
                    imgPath = FileUtils.getRelativePath(si.imageFile, reportFile);
                } catch (IOException ioe) {
                    err = ioe;
                }
                if (imgPath == null) {
                    imgPath = si.imageFile.getAbsolutePath();
                    StringBuilder msg = new StringBuilder("Failed to determine relative path of image ");
                    msg.append(si.imageFile).append(" to the report file at ").append(reportFile);
                    if (err != null) {
                        msg.append(" (").append(err.getClass().getName()).append(": ").append(err.getMessage()+")");
                    }
                    context.getExecutionLog().log(Level.WARNING, msg.toString());
                }
                
                // Post the image. The Klov upload reads the file by this path, so server mode
                // keeps the absolute one.
                try {
                    // A NoSuchMethodError produces the warning at most once, through the flag. Any
                    // other failure is only printed. In both cases the screenshot gets no entry.
                    extentTest.log(Status.INFO, b.toString(), MediaEntityBuilder.createScreenCaptureFromPath(serverMode ? si.imageFile.getAbsolutePath() : imgPath).build());
                } catch (NoSuchMethodError ex) {
                    // We might get here in case the Extent libraries are not at
                    // the beginning of the class path. We post a warning once.
                    if (!mimeErrorMsgShown) {
                        mimeErrorMsgShown = true;
                        context.getExecutionLog().log(Level.WARNING, 
                                "Failed to upload the screen shot to Klov because you didn't put the "
                                + "Extent libraries to the beginning of the " +
                                ApplicationSupport.APPLICATION_NAME +
                                " class path. See the <a href=\"" +
                                "http://vendor.example/robot/docs/plugins/extentreports.html#report\">plugin docs</a> for details.");
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            break;
            
            // Warning output object
            case 12:
                extentTest.log(Status.WARNING, ((WarningCommand.WarningInfo) oo).description);
                break;
                
            // Logging of steps
            case 51:
                StepInfo sti = (StepInfo)oo;
                // Step results become entry statuses through mapStatus, and the step name becomes
                // the entry text.
                Status status = mapStatus(sti.getResult());
                extentTest.log(status, sti.getName());
                break;
        }
    }
    
    /**
     * Transform the step result status (pass/fail/etc) into the
     * <code>Status</code> value.
     */
    private Status mapStatus(String result) {
        // Matching ignores case: Pass gives PASS, NA or nt give SKIP. Null or any other word, such
        // as passed or skipped, falls through to ERROR.
        if (result != null) {
            if (result.equalsIgnoreCase("fail")) {
                return Status.FAIL;
            } else if (result.equalsIgnoreCase("pass")) {
                return Status.PASS;
            } else if (result.equalsIgnoreCase("na")) {
                return Status.SKIP;
            } else if (result.equalsIgnoreCase("nt")) {
                return Status.SKIP;
            }
        }
        return Status.ERROR;
    }
    
    /**
     * Returns the last path element of the interpreter's URI, or null when there is no URI. new
     * File(URI) accepts only file: URIs and throws IllegalArgumentException for others.
     */
    private String getScriptFileName(ScriptingContext context) {
        String scriptFileName = null;
        URI uri = context.getInterpret().getURI();
        if (uri != null) {
            scriptFileName = new File(uri).getName();
        }
        return scriptFileName;
    }
    
    /**
     * Builds the closing HTML entry naming the script and its exit code, with links to other
     * reports. It is logged as INFO for exit code 0 and as FAIL otherwise.
     */
    private void addFinalLog(ScriptingContext context) {

        // Check which other logs are available
        StringBuilder reports = new StringBuilder();

        // Robot's execution log
        File logFile = new File(reportFile.getParent(), ScriptLogger.LOG_FILE_NAME); 
        // Links use bare file names, which a browser resolves against the report's own folder. The
        // execution log is linked only if it exists in that folder.
        if (logFile.exists()) {
            reports.append("execution log (<a href=\"")
                   .append(ScriptLogger.LOG_FILE_NAME)
                   .append("\">");
            reports.append(ScriptLogger.LOG_FILE_NAME)
                   .append("</a>)");
        }
        
        // Other native Robot formats
        String nativeReport = context.getVariableAsString("_REPORT_FILE");
        if (nativeReport != null) {
            // Native report variables are numbered _REPORT_FILE, then _REPORT_FILE_2,
            // _REPORT_FILE_3 and so on. The loop stops at the first missing one, so with
            // _REPORT_FILE, _REPORT_FILE_2 and _REPORT_FILE_4 set, only two links appear.
            int i = 1;
            do {
                // Entries are separated by commas, including after the execution log link.
                if (reports.length() > 0) 
                    reports.append(", ");
                String fileName = new File(nativeReport).getName();
                reports.append("Robot report (<a href=\"")
                       .append(fileName)
                       .append("\">");
                reports.append(fileName)
                       .append("</a>)");
                nativeReport = context.getVariableAsString("_REPORT_FILE_" + (++i));
            } while (nativeReport != null);
        }
        
        if (reports.length() > 0) {
            // The prefix is inserted only when at least one link exists; its leading space
            // separates it from the exit code sentence.
            reports.insert(0, " Other reports: ");
        }
        
        // Test name
        String scriptFileName = getScriptFileName(context);

        // Assemble the final log
        StringBuilder log = new StringBuilder();
        if (scriptFileName != null) {
            log.append("The <code>")
               .append(scriptFileName)
               .append("</code> test script");
        } else {
            log.append("The test script");
        }
        // For example, script login.java with exit code 1 gives: The <code>login.java</code> test
        // script finished with the exit code of 1. The entry is logged with FAIL status.
        log.append(" finished with the exit code of ")
           .append(context.getExitCode())
           .append(".");
        if (reports.length() > 0)
            log.append(reports);
        
        // Log it
        Status logStatus = Status.INFO;
        if (context.getExitCode() != 0)
            logStatus = Status.FAIL;
        extentTest.log(logStatus, log.toString());
    }
}
