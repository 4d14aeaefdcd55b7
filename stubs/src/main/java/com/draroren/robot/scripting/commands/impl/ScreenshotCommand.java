/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.scripting.commands.impl;

import com.draroren.robot.scripting.commands.OutputObject;

import java.io.File;

public class ScreenshotCommand {

    public static class ScreenshotInfo implements OutputObject {

        public String description;
        public File imageFile;

        public ScreenshotInfo(File imageFile, String description) {
            this.imageFile = imageFile;
            this.description = description;
        }

        @Override
        public int getType() {
            return 1;
        }
    }
}
