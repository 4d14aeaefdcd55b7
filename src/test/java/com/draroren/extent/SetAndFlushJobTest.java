/*
 * Checks the Set and Flush scripts when they run after Report on the same context. Set must turn
 * the author, category, param/value and config variables into report content that is written at
 * script finish. Flush must write posted steps to the file with no finish event at all.
 */
package com.draroren.extent;

import com.draroren.robot.scripting.commands.impl.StepInfo;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SetAndFlushJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void setAttributesReachTheWrittenReport() throws Exception {
        Host host = new Host(tmp.getRoot(), "file", "r.html").run(new Report());
        host.set("author", "Ann", "category", "Smoke", "param", "OS", "value", "Linux").run(new Set());
        host.finish();

        String html = host.read("r.html");
        assertTrue(html.contains("<span class='author label white-text'>Ann</span>"));
        assertTrue(html.contains("<span class='category label white-text'>Smoke</span>"));
        // (?s) lets .* cross line breaks and \\s* allows any whitespace between the two cells, so
        // the system info row matches however it is indented.
        assertTrue(html.matches("(?s).*<td>OS</td>\\s*<td>Linux</td>.*"));
    }

    @Test
    public void configFileSetsTheDocumentTitle() throws Exception {
        File config = tmp.newFile("config.xml");
        Files.write(config.toPath(), ("<extentreports><configuration><documentTitle>Nightly run</documentTitle>"
                + "</configuration></extentreports>").getBytes("UTF-8"));
        Host host = new Host(tmp.getRoot(), "file", "r.html").run(new Report());
        host.set("config", config.getPath()).run(new Set());
        host.finish();

        assertTrue(host.read("r.html").contains("<title>Nightly run</title>"));
    }

    @Test
    public void flushWritesWhatWasPostedBeforeTheScriptEnds() throws Exception {
        Host host = new Host(tmp.getRoot(), "file", "r.html").run(new Report());
        // finish is never called here, so the row can only come from Flush.
        host.post(new StepInfo("Open the page", "pass")).run(new Flush());

        assertTrue(Host.logRows(host.read("r.html")).contains("pass Open the page"));
    }
}
