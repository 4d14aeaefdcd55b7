/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot;

import java.util.ResourceBundle;

/**
 * The host's name and its message texts, read from the messages.properties bundle.
 */
public class ApplicationSupport {

    public static final String APPLICATION_NAME = "Robot";

    private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("com.draroren.robot.messages");

    public static String getString(String key) {
        return MESSAGES.getString(key);
    }
}
