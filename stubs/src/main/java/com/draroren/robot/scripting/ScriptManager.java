/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.scripting;

import com.draroren.robot.scripting.commands.CommandEvent;
import com.draroren.robot.scripting.commands.CommandListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the scripts and tells its listeners what happens in them.
 */
public class ScriptManager {

    /**
     * The name of a system property; "true" disables the report output.
     */
    public static final String OUTPUT_DISABLED_FLAG = "robot.output.disabled";

    private final List<CommandListener> commandListeners = new CopyOnWriteArrayList<>();
    private final List<ScriptListener> scriptListeners = new CopyOnWriteArrayList<>();
    private final boolean consoleMode;

    public ScriptManager(boolean consoleMode) {
        this.consoleMode = consoleMode;
    }

    public boolean isConsoleMode() {
        return consoleMode;
    }

    public void addCommandListener(CommandListener l) {
        commandListeners.add(l);
    }

    public void removeCommandListener(CommandListener l) {
        commandListeners.remove(l);
    }

    public void addScriptListener(ScriptListener l) {
        scriptListeners.add(l);
    }

    public void removeScriptListener(ScriptListener l) {
        scriptListeners.remove(l);
    }

    public void fireCommandEvent(CommandEvent e) {
        for (CommandListener l : commandListeners) {
            l.commandEvent(e);
        }
    }

    /**
     * Tells the script listeners that the script of the context has finished.
     */
    public void fireScriptFinished(ScriptingContext context) {
        ScriptEvent e = new ScriptEvent(this, context, ScriptEvent.SCRIPT_FINISHED);
        for (ScriptListener l : scriptListeners) {
            l.scriptEvent(e);
        }
    }
}
