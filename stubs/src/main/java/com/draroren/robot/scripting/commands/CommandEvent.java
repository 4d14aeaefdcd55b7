/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.scripting.commands;

import com.draroren.robot.scripting.ScriptingContext;

public class CommandEvent {

    private final ScriptingContext context;
    private final String actionCode;
    private final Object customObject;

    public CommandEvent(ScriptingContext context, String actionCode, Object customObject) {
        this.context = context;
        this.actionCode = actionCode;
        this.customObject = customObject;
    }

    public ScriptingContext getContext() {
        return context;
    }

    public String getActionCode() {
        return actionCode;
    }

    public Object getCustomObject() {
        return customObject;
    }
}
