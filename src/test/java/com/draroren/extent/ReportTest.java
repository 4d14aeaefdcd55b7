/*
 * Exercises the Report script through Host: output objects posted to the context must show up as
 * log rows in the HTML file once the script-finished event fires. The tests cover the test name,
 * and a screenshot path made relative to the report's folder. They also cover how step results map
 * to statuses, and the closing entry that carries a nonzero exit code and links the numbered
 * reports. The last test checks that the output-disabled property suppresses everything.
 */
package com.draroren.extent;

import com.draroren.robot.scripting.ScriptManager;
import com.draroren.robot.scripting.commands.impl.ScreenshotCommand;
import com.draroren.robot.scripting.commands.impl.StepInfo;
import com.draroren.robot.scripting.commands.impl.WarningCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void reportHoldsTheTestItsStepAndWarning() throws Exception {
        Host host = new Host(tmp.getRoot(), "file", "out/r.html", "name", "Login");
        host.run(new Report());
        host.post(new StepInfo("Open the page", "pass")).post(new WarningCommand.WarningInfo("Slow answer"))
                .post(new ScreenshotCommand.ScreenshotInfo(new File(tmp.getRoot(), "shots/home.png"), "Home"));
        host.finish();

        String html = host.read("out/r.html");
        assertTrue(html.contains("<span class='test-name'>Login</span>"));
        // The report lies in out/ and the image in shots/, so the link climbs one folder:
        // ../shots/home.png.
        assertTrue(html.contains("src='../shots/home.png'"));
        List<String> rows = Host.logRows(html);
        assertTrue(rows.toString(), rows.contains("pass Open the page"));
        assertTrue(rows.toString(), rows.contains("warning Slow answer"));
    }

    @Test
    public void stepResultsMapToStatusesAndEarlierStepsAreReplayed() throws Exception {
        Host host = new Host(tmp.getRoot(), "file", "r.html");
        // The first step is posted before Report runs, so it can only appear if Report replays
        // output already in the context.
        host.post(new StepInfo("early", "PASS")).run(new Report());
        host.post(new StepInfo("f", "Fail")).post(new StepInfo("na", "na")).post(new StepInfo("nt", "nt"))
                .post(new StepInfo("other", "warn")).post(new StepInfo("none", null));
        host.finish();

        List<String> rows = Host.logRows(host.read("r.html"));
        // Info rows are dropped so that only the step rows are compared, in posting order.
        rows.removeIf(r -> r.startsWith("info "));
        // Case is ignored (PASS, Fail), na and nt become skip, and any other result, null
        // included, becomes error.
        assertEquals(Arrays.asList("pass early", "fail f", "skip na", "skip nt", "error other", "error none"), rows);
    }

    @Test
    public void finalEntryLinksTheNumberedReportsUpToTheFirstGap() throws Exception {
        // _REPORT_FILE_3 is missing, so four.html lies past the gap and must not be linked; the
        // links show file names only.
        Host host = new Host(tmp.getRoot(), "file", "r.html", "_REPORT_FILE", "/x/one.xml",
                "_REPORT_FILE_2", "/x/two.html", "_REPORT_FILE_4", "/x/four.html");
        host.run(new Report());
        host.context.setExitCode(3);
        host.finish();

        String html = host.read("r.html");
        List<String> rows = Host.logRows(html);
        assertEquals("fail The test script finished with the exit code of 3. Other reports: "
                + "Robot report (<a href=\"one.xml\">one.xml</a>), Robot report (<a href=\"two.html\">two.html</a>)",
                rows.get(rows.size() - 1));
        // Exit code 3 must make both the last row and the test's overall status fail.
        assertTrue(html.contains("<span class='test-status right fail'>fail</span>"));
    }

    @Test
    public void noReportWhenOutputIsDisabled() {
        System.setProperty(ScriptManager.OUTPUT_DISABLED_FLAG, "TRUE");
        try {
            Host host = new Host(tmp.getRoot(), "file", "r.html");
            host.run(new Report());
            host.finish();
            assertFalse(new File(tmp.getRoot(), "r.html").exists());
            assertNull(host.context.get(ExtentReport.CONTEXT_KEY_EXTENT_REPORT_LIST));
        } finally {
            // The property is system-wide, so it is cleared in finally to keep it from disabling
            // the other tests.
            System.clearProperty(ScriptManager.OUTPUT_DISABLED_FLAG);
        }
    }
}
