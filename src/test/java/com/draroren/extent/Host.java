/*
 * Wires one scripting context to a console-mode script manager for the tests. The constructor
 * points _REPORT_DIR at the folder and sets name/value variables. run hands the context to a
 * script and calls test, and post adds output objects, which reach the manager's command
 * listeners. finish fires the script-finished event to the script listeners, after which read and
 * logRows inspect the written report.
 */
package com.draroren.extent;

import com.draroren.robot.scripting.DefaultJavaTestScript;
import com.draroren.robot.scripting.ScriptManager;
import com.draroren.robot.scripting.ScriptingContext;
import com.draroren.robot.scripting.commands.OutputObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the host's part in the tests: one console-mode scripting context whose reports go to dir.
 */
class Host {

    /**
     * The lazy .*? with DOTALL pairs each log row's status with the nearest following step-details
     * cell, even across line breaks. Group 1 is the status word and group 2 the cell text.
     */
    private static final Pattern LOG_ROW = Pattern.compile(
            "<tr class='log' status='(\\w+)'>.*?<td class='step-details'>(.*?)</td>", Pattern.DOTALL);

    final ScriptManager manager = new ScriptManager(true);
    final ScriptingContext context = new ScriptingContext(manager, null);
    final File dir;

    Host(File dir, String... variables) {
        this.dir = dir;
        context.setVariable("_REPORT_DIR", dir.getPath());
        set(variables);
    }

    Host set(String... namesAndValues) {
        // Arguments come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // at the last name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            context.setVariable(namesAndValues[i], namesAndValues[i + 1]);
        }
        return this;
    }

    Host run(DefaultJavaTestScript script) {
        script.setContext(context);
        script.test();
        return this;
    }

    Host post(OutputObject o) {
        context.addOutputObject(o);
        return this;
    }

    void finish() {
        manager.fireScriptFinished(context);
    }

    String read(String file) throws IOException {
        return new String(Files.readAllBytes(new File(dir, file).toPath()), "UTF-8");
    }

    /**
     * The log rows of an Extent 3 HTML report as "status details".
     */
    static List<String> logRows(String html) {
        List<String> rows = new ArrayList<>();
        Matcher m = LOG_ROW.matcher(html);
        while (m.find()) {
            rows.add(m.group(1) + " " + m.group(2));
        }
        return rows;
    }
}
