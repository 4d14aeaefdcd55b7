/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.scripting.commands.impl;

import com.draroren.robot.scripting.commands.OutputObject;

public class WarningCommand {

    public static class WarningInfo implements OutputObject {

        public String description;

        public WarningInfo(String description) {
            this.description = description;
        }

        @Override
        public int getType() {
            return 12;
        }
    }
}
