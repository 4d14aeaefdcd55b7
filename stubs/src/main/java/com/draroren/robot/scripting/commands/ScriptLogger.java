/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.scripting.commands;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Level;

/**
 * The execution log of a script. Each line is printed and handed to the listeners as a
 * PROPERTY_CHANGE_NEW_LOG change.
 */
public class ScriptLogger {

    public static final String PROPERTY_CHANGE_NEW_LOG = "newLog";
    public static final String LOG_FILE_NAME = "execution.log";

    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    public void addHtmlLogListener(PropertyChangeListener l) {
        listeners.addPropertyChangeListener(l);
    }

    public void removeHtmlLogListener(PropertyChangeListener l) {
        listeners.removePropertyChangeListener(l);
    }

    public void logInfo(String message) {
        log(Level.INFO, message);
    }

    public void logSevere(String message, boolean showDialog) {
        log(Level.SEVERE, message);
    }

    public void log(Level level, String message) {
        System.out.println(level.getName() + ": " + message);
        listeners.firePropertyChange(PROPERTY_CHANGE_NEW_LOG, null, message);
    }
}
