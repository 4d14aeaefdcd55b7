/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.scripting.commands.impl;

import com.draroren.robot.scripting.commands.OutputObject;

/**
 * A test step with its result: "pass", "fail", "na" or "nt".
 */
public class StepInfo implements OutputObject {

    private final String name;
    private final String result;

    public StepInfo(String name, String result) {
        this.name = name;
        this.result = result;
    }

    public String getName() {
        return name;
    }

    public String getResult() {
        return result;
    }

    @Override
    public int getType() {
        return 51;
    }
}
