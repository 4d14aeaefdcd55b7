/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.scripting;

import com.draroren.robot.scripting.commands.CommandEvent;
import com.draroren.robot.scripting.commands.OutputObject;
import com.draroren.robot.scripting.commands.ScriptLogger;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The state of one running script: its variables, its output objects, its execution log, its
 * exit code and the values that plug-ins keep in it.
 */
public class ScriptingContext {

    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private final int seqNo = SEQUENCE.incrementAndGet();
    private final Map<Object, Object> values = new HashMap<>();
    private final Map<String, String> variables = new HashMap<>();
    private final List<OutputObject> outputObjects = new ArrayList<>();
    private final ScriptLogger executionLog = new ScriptLogger();
    private final ScriptManager scriptManager;
    private final TestScriptInterpret interpret;
    private int exitCode;

    public ScriptingContext(ScriptManager scriptManager, URI scriptUri) {
        this.scriptManager = scriptManager;
        this.interpret = new TestScriptInterpret(scriptUri);
    }

    public int getSeqNo() {
        return seqNo;
    }

    public Object get(Object key) {
        return values.get(key);
    }

    public Object put(Object key, Object value) {
        return values.put(key, value);
    }

    public String getVariableAsString(String name) {
        return variables.get(name);
    }

    public void setVariable(String name, String value) {
        variables.put(name, value);
    }

    public List<OutputObject> getOutputObjects() {
        return outputObjects;
    }

    /**
     * Adds what the script produced and tells the command listeners with OUTPUT_CHANGED_EVENT.
     */
    public void addOutputObject(OutputObject o) {
        outputObjects.add(o);
        scriptManager.fireCommandEvent(new CommandEvent(this, "OUTPUT_CHANGED_EVENT", o));
    }

    public ScriptManager getScriptManager() {
        return scriptManager;
    }

    public ScriptLogger getExecutionLog() {
        return executionLog;
    }

    public int getExitCode() {
        return exitCode;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    public TestScriptInterpret getInterpret() {
        return interpret;
    }
}
