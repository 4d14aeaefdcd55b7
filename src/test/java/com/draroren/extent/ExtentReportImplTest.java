/*
 * Checks that two runs written to the same file add up. Each pass builds a fresh Host and
 * implementation, starts a report named r.html and fires the script-finished event, and the final
 * file must hold both test names.
 */
package com.draroren.extent;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Extent 2 implementation, which the factory picks when Extent 3 is absent.
 */
public class ExtentReportImplTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void secondRunIntoTheSameFileKeepsTheFirstTest() throws Exception {
        for (String name : new String[] {"First run", "Second run"}) {
            Host host = new Host(tmp.getRoot());
            new ExtentReportImpl().startReport(host.context, "r.html", name, null, null, null, 0, null, 0, false);
            host.finish();
        }
        // A new Host only supplies the folder to read from; it starts no report.
        String html = new Host(tmp.getRoot()).read("r.html");
        assertTrue(html.contains("First run"));
        assertTrue(html.contains("Second run"));
    }
}
