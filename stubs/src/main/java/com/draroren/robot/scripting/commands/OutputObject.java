/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.scripting.commands;

/**
 * Something a script produced: a screenshot (1), a warning (12) or a step (51).
 */
public interface OutputObject {

    int getType();
}
