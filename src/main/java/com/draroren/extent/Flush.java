/*
 * Flushes every Extent report that is running in the current scripting context, using the report
 * list that each report adds itself to when it starts. The script takes no parameters and shows
 * only a description in its settings view.
 */
package com.draroren.extent;

import com.draroren.robot.preferences.Preference;
import com.draroren.robot.scripting.DefaultJavaTestScript;
import com.draroren.robot.scripting.ParametrizedTestScript;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Flush extends DefaultJavaTestScript implements ParametrizedTestScript {
    
    public void test() {
        Object o = getContext().get(ExtentReport.CONTEXT_KEY_EXTENT_REPORT_LIST);
        // The instanceof test also rules out null and any other object stored under the key.
        if (o != null && o instanceof List) {
            List<ExtentReport> reports = (List<ExtentReport>)o;
            // Each report writes its current state to file; the reports keep running and can be
            // flushed again later.
            for (ExtentReport report: reports) {
                report.flushReport();
            }
        }
    }

    @Override
    public List<String> getParameters() {
        // No parameters are accepted, so setParameters below has nothing to store.
        return null;
    }

    @Override
    public List getParameterValues(String parameterName) {
        return null;
    }

    @Override
    public void setParameters(Map<String, String> paramsAndValues) {
    }

    @Override
    public List<Preference> getVisualParameters() {
        // Returns a single preference that only carries the HTML help text shown to the user.
        List<Preference> prefs = new ArrayList();
        String desc = "<html><body>The Extent reports started through "
                + "<a href=\"http://www.vendor.example/robot/docs/plugins/extentreports.html#report\">Report</a> are for performance reasons flushed "
                + "(saved to file)<br/>after the test script finishes. To flush the running report(s) at any time during"
                + "<br/>the script execution use "
                + "<a href=\"http://www.vendor.example/robot/docs/plugins/extentreports.html#flush\">Flush</a>.</body></html>";
        Preference pref = new Preference("dummy", 
                99, 
                "", 
                desc);
        // Sets the container the description is displayed in.
        pref.setPreferredContainerName("Flush Script Description");
        prefs.add(pref);
        return prefs;
    }

    @Override
    public String getShortDescription() {
        return "Flush (save to file) the previously started Extent report.";
    }

    @Override
    public String getLongDescription() {
        return getShortDescription();
    }
    
}
