/*
 * Script command that reads its parameters, validates the MongoDB and Klov addresses, and starts
 * an Extent report for the current context through the report factory. Address parsing reuses the
 * static MongoDBTester helpers, with a separate default port for each server. A malformed port is
 * logged as severe and thrown, while a failure in starting the report is only printed and logged.
 * getVisualParameters builds the editor form and chooses its server fields by the simple class
 * name of the factory's report instance.
 */
package com.draroren.extent;

import com.draroren.robot.preferences.Preference;
import com.draroren.robot.scripting.DefaultJavaTestScript;
import com.draroren.robot.scripting.ParametrizedTestScript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This script creates an Extent report. It allows the user to specify the target
 * file and set the basic report description properties.
 */
public class Report extends DefaultJavaTestScript implements ParametrizedTestScript {

    /**
     * Parameter names read by test and listed by getParameters; they must match the Preference
     * names built in getVisualParameters.
     */
    public static final String PARAM_FILE = "file";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_DESC = "desc";
    public static final String PARAM_LOGS = "logs";
    public  static final String PARAM_PROJECT = "project";
    /**
     * Carries the MongoDB address in both form layouts.
     */
    public  static final String PARAM_EXTENTX = "extentx";
    public  static final String PARAM_KLOV = "klov";
    /**
     * Default of the file field. Being relative, it is resolved by startReport against
     * _REPORT_DIR.
     */
    public  static final String DEFAULT_REPORT_FILE_NAME = "extentreport.html";

    @Override
    public void test() {
        
        // Get and validate the script parameters.
        String file = this.getVariableAsString(PARAM_FILE);
        
        String name = this.getVariableAsString(PARAM_NAME);
        String desc = this.getVariableAsString(PARAM_DESC);
        
        String project = this.getVariableAsString(PARAM_PROJECT);
        // The ExtentX/MongoDB address must be in the format host:port with ':port' being optional
        String mongoAddress = this.getVariableAsString(PARAM_EXTENTX);
        // A missing or blank address yields a null host, which leaves server mode off. The port is
        // still parsed: db.local:27018 gives port 27018, db.local alone gives 27017.
        String host = MongoDBTester.parseServer(mongoAddress);
        int port;
        try {
          port = MongoDBTester.parsePort(mongoAddress, MongoDBTester.MONGODB_DEFAULT_PORT);
        } catch (IllegalArgumentException ile) {
          String err = "Illegal ExtentX/MongoDB address of '" + mongoAddress + "': " + ile.getMessage();
          getContext().getExecutionLog().logSevere(err, false);
          // The error is logged and rethrown, so no report is started when a port is malformed,
          // for example host:abc or host:70000.
          throw new IllegalArgumentException(err);
        }

        String klovAddress = this.getVariableAsString(PARAM_KLOV);
        String klovHost = MongoDBTester.parseServer(klovAddress);
        int klovPort;
        try {
          // Klov defaults to port 80 when no port is written, so localhost becomes localhost:80.
          klovPort = MongoDBTester.parsePort(klovAddress, MongoDBTester.KLOV_DEFAULT_PORT);
        } catch (IllegalArgumentException ile) {
          String err = "Illegal Klov address of '" + klovAddress + "': " + ile.getMessage();
          getContext().getExecutionLog().logSevere(err, false);
          throw new IllegalArgumentException(err);
        }

        Boolean b = this.getVariableAsBoolean(PARAM_LOGS);
        // An unset logs parameter means false.
        boolean recordLogs = b==null ? false :b.booleanValue();

        // Create the report
        try {
            // Any Throwable from obtaining or starting the report is printed and logged as severe
            // but not rethrown.
            ExtentReport report = ExtentReportFactory.getInstance().getReportInstance();
            report.startReport(this.getContext(), file, name, desc, project, host, port, klovHost, klovPort, recordLogs);
            
        } catch (Throwable t) {
            t.printStackTrace();
            this.getContext().getExecutionLog().logSevere("Failed to create the Extent report for "
                    + t.getClass().getName() + ": " + t.getMessage(), false);
        }
    }

    @Override
    public String getShortDescription() {
        return "Create an Extent report.";
    }

    @Override
    public String getLongDescription() {
        return getShortDescription();
    }

    @Override
    public List<String> getParameters() {
        return Arrays.asList(new String[]{PARAM_FILE, PARAM_NAME, PARAM_DESC, PARAM_LOGS, PARAM_PROJECT, PARAM_EXTENTX, PARAM_KLOV});
    }

    @Override
    public List getParameterValues(String parameterName) {
        // Only the logs parameter offers a fixed choice list; every other name gets null.
        if (PARAM_LOGS.equalsIgnoreCase(parameterName)) {
            return Arrays.asList(new String[]{"true", "false"});
        }
        return null;
    }

    /**
     * Does nothing; test reads its values through the script variables instead.
     */
    @Override
    public void setParameters(Map<String, String> paramsAndValues) {
    }

    @Override
    public List<Preference> getVisualParameters() {
        List<Preference> l = new ArrayList<>();
        String container = "Extent Report Properties";
        String desc = "<html><body>Start an Extent HTML report. Read the <a href=\"" +
                "http://vendor.example/robot/docs/plugins/extentreports.html#report\">plugin docs</a> for details.</body></html>";
        // Preference types: 8 = file, 0 = string, 12 = text, 3 = boolean, 22 = editable field with a button
        Preference p = new Preference(PARAM_FILE, 8, "Target HTML file", desc);
        // The file field must not be empty and defaults to extentreport.html.
        p.setMandatory(true);
        p.setAcceptEmptyValue(false);
        p.setDefaultValue(DEFAULT_REPORT_FILE_NAME);
        p.setPreferredContainerName(container);
        l.add(p);
        p = new Preference(PARAM_NAME, 0, "Test name", null);
        p.setPreferredContainerName(container);
        p.setDefaultValue("", false);
        l.add(p);
        p = new Preference(PARAM_DESC, 12, "Test description", null);
        p.setDefaultValue("", false);
        p.setTextRowsToDisplay(3);
        p.setPreferredContainerName(container);
        l.add(p);
        p = new Preference(PARAM_LOGS, 3, "Record Robot logs too", null);
        p.setDefaultValue(Boolean.valueOf(false), false);
        p.setPreferredContainerName(container);
        l.add(p);
        
        // Legacy mode is detected from the implementation's simple class name. If obtaining an
        // instance throws, the form uses the Klov layout.
        boolean legacyMode = false;
        try {
            ExtentReport e = ExtentReportFactory.getInstance().getReportInstance();
            legacyMode = "ExtentReportImpl".equals(e.getClass().getSimpleName());
        } catch (Exception e) {
            
        }
        
        if (legacyMode) {
            container = "ExtentX Server Integration";
            desc = "<html><body>The report may be optionally uploaded to the <a href=\"" +
                    "http://extentreports.relevantcodes.com/extentx\">ExtentX dashboard</a>.</body></html>";
            p = new Preference(PARAM_EXTENTX, 22, "ExtentX/MongoDB server[:port]", desc);
            p.setPreferredContainerName(container);
            // Each address field gets its own MongoDBTester, since a tester keeps only one field
            // and one default port.
            p.setComponentManager(new MongoDBTester());
            p.setDefaultValue("", false);
            l.add(p);
        } else {
            container = "Klov Server Integration";
            desc = "<html><body>The report may be optionally uploaded to the <a href=\"" +
                "http://extentreports.com/docs/klov\">Klov dashboard</a>.<br/>You must provide address and port of the Mongo database and the Klov server.<br/>" +
                "For a typical local installation the addresses are <code>localhost:27017</code> and <br/>" +
                "<code>localhost:80</code>.</body></html>";
            p = new Preference(PARAM_EXTENTX, 22, "MongoDB server[:port]", desc);
            p.setPreferredContainerName(container);
            p.setComponentManager(new MongoDBTester());
            p.setDefaultValue("", false);
            l.add(p);
            // The klov preference name makes its tester default to port 80.
            p = new Preference(PARAM_KLOV, 22, "Klov server[:port]", null);
            p.setPreferredContainerName(container);
            p.setComponentManager(new MongoDBTester());
            p.setDefaultValue("", false);
            l.add(p);
        }

        // The project field joins whichever server container was chosen above.
        p = new Preference(PARAM_PROJECT, 0, "Project name (category)", null);
        p.setPreferredContainerName(container);
        p.setDefaultValue("", false);
        l.add(p);
        return l;
    }
}
