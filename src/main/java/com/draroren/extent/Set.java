/*
 * Applies report attributes supplied as script variables to every ExtentReport held in the script
 * context, and describes those variables to the editor. test() reads the author, system-info name
 * and value, category and configuration path. It looks up the report list under
 * ExtentReport.CONTEXT_KEY_EXTENT_REPORT_LIST and applies each usable value to every report in
 * that list. getParameters and getVisualParameters use the same five name constants, so renaming
 * one constant changes both.
 */
package com.draroren.extent;

import com.draroren.robot.preferences.Preference;
import com.draroren.robot.scripting.DefaultJavaTestScript;
import com.draroren.robot.scripting.ParametrizedTestScript;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Set extends DefaultJavaTestScript implements ParametrizedTestScript {

    public static final String PARAM_AUTHOR = "author";
    public static final String PARAM_PARAM = "param";
    public static final String PARAM_VALUE = "value";
    public static final String PARAM_CATEGORY = "category";
    public static final String PARAM_CONFIG = "config";    
    
    @Override
    public void test() {
        String author  = getVariableAsString(PARAM_AUTHOR);
        String param  = getVariableAsString(PARAM_PARAM);
        String value  = getVariableAsString(PARAM_VALUE);
        String category  = getVariableAsString(PARAM_CATEGORY);
        String config  = getVariableAsString(PARAM_CONFIG);
        // When nothing is stored under this key, or the stored object is not a List, the method
        // ends without touching any report; the cast below is unchecked, so the elements are
        // treated as ExtentReport.
        Object reportList = getContext().get(ExtentReport.CONTEXT_KEY_EXTENT_REPORT_LIST);
        if(reportList != null && reportList instanceof List) {
            List<ExtentReport> reports = (List<ExtentReport>) reportList;
            for(ExtentReport report:reports) {
                if(author != null && !author.trim().isEmpty()) {
                    report.addAuthor(author);
                }
                // System info needs a non-blank name, but the value may be empty or blank, so name
                // "os" with value "" still adds an entry.
                if(param != null && !param.trim().isEmpty() && value != null) {
                    report.addSystemInfo(param, value);
                }
                if(category != null && !category.trim().isEmpty()) {
                    report.addCategory(category);
                }
                // The path is not checked for blankness; a missing or unreadable file is skipped
                // silently rather than raising an error.
                if(config != null) {
                    File f = new File(config);
                    if(f.canRead()) {
                        report.setConfiguration(f);
                    }
                }
            }
        }
    }

    @Override
    public String getShortDescription() {
        return "Set the Extent report attributes.";
    }

    @Override
    public String getLongDescription() {
        return getShortDescription();
    }

    public List<String> getParameters() {
        // The order differs from getVisualParameters, which puts the category before the
        // system-info name and value.
        return Arrays.asList(PARAM_AUTHOR, PARAM_VALUE, PARAM_PARAM, PARAM_CATEGORY, PARAM_CONFIG);
    }

    public List getParameterValues(String parameterName) {
        return null;
    }

    public void setParameters(Map<String, String> paramsAndValues) {
    }

    @Override
    public List<Preference> getVisualParameters() {
        List<Preference> l = new ArrayList<Preference>();
        String container = "Set Report Attributes";
        String desc = "<html><body>Set the Extent report attributes such as the author, system info and test category."
            + "<br/>Read the <a href=\"http://www.robot-docs.example/robot/docs/plugins/extentreports.html#set\">Set</a> docs for details.</body></html>";
        // Only this first preference carries the HTML description and has no explicit default;
        // every later one defaults to an empty string.
        Preference p = new Preference(PARAM_AUTHOR, 0, "Author name", desc);
        p.setPreferredContainerName(container);
        l.add(p);

        p = new Preference(PARAM_CATEGORY, 0, "Test category", null);
        p.setDefaultValue("", false);
        p.setPreferredContainerName(container);
        l.add(p);

        p = new Preference(PARAM_PARAM, 0, "System info - name", null);
        p.setDefaultValue("", false);
        p.setPreferredContainerName(container);
        l.add(p);

        p = new Preference(PARAM_VALUE, 0, "System info - value", null);
        p.setDefaultValue("", false);
        p.setPreferredContainerName(container);
        l.add(p);        

        p = new Preference(PARAM_CONFIG, 8, "Configuration file", null);
        p.setDefaultValue("", false);
        p.setPreferredContainerName(container);
        l.add(p);

        return l;
    }

}
