/*
 * Drives Set against a recording report placed straight into the context's report list, so the
 * calls Set makes can be compared without a report being started.
 */
package com.draroren.extent;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SetTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void skipsBlankValues() {
        List<String> calls = new ArrayList<>();
        // Author and category are blank, value is empty and the config file does not exist. Only
        // the system info call is expected, with an empty value, so an empty value alone does not
        // drop the pair.
        Host host = new Host(tmp.getRoot(), "author", "  ", "category", "", "param", "OS", "value", "",
                "config", new File(tmp.getRoot(), "missing.xml").getPath());
        host.context.put(ExtentReport.CONTEXT_KEY_EXTENT_REPORT_LIST, Arrays.asList(new RecordingReport(calls)));
        host.run(new Set());
        assertEquals(Arrays.asList("systemInfo OS="), calls);

        // Variables persist between runs. Now the param is blank while its value is set, so the
        // pair must be skipped, and author then category are recorded after the earlier call.
        host.set("param", " ", "value", "x", "author", "Ann", "category", "Smoke");
        host.run(new Set());
        assertEquals(Arrays.asList("systemInfo OS=", "author Ann", "category Smoke"), calls);
    }

    /**
     * Records the calls that Set makes.
     */
    private static class RecordingReport implements ExtentReport {

        private final List<String> calls;

        RecordingReport(List<String> calls) {
            this.calls = calls;
        }

        public void startReport(com.draroren.robot.scripting.ScriptingContext context, String reportName,
                String scriptName, String scriptDescription, String projectName, String host, int port,
                String klovHost, int klovPort, boolean includeLogs) {
        }

        public void flushReport() {
        }

        public void addAuthor(String author) {
            calls.add("author " + author);
        }

        public void addSystemInfo(String param, String value) {
            calls.add("systemInfo " + param + "=" + value);
        }

        public void addCategory(String category) {
            calls.add("category " + category);
        }

        public void setConfiguration(File config) {
            // A config entry would show the file's path through File.toString.
            calls.add("config " + config);
        }
    }
}
