/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.scripting;

public interface ScriptListener {

    void scriptEvent(ScriptEvent event);
}
