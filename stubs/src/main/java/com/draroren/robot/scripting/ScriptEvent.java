/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.scripting;

public class ScriptEvent {

    public static final int SCRIPT_FINISHED = 10;

    private final ScriptManager scriptManager;
    private final ScriptingContext context;
    private final int type;

    public ScriptEvent(ScriptManager scriptManager, ScriptingContext context, int type) {
        this.scriptManager = scriptManager;
        this.context = context;
        this.type = type;
    }

    public ScriptManager getScriptManager() {
        return scriptManager;
    }

    public ScriptingContext getContext() {
        return context;
    }

    public int getType() {
        return type;
    }
}
