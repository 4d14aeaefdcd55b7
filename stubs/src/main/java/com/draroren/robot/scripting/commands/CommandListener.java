/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.scripting.commands;

public interface CommandListener {

    void commandEvent(CommandEvent e);
}
