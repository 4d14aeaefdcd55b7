/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.preferences;

/**
 * One parameter shown in the host's parameter editor.
 */
public class Preference {

    private final String name;
    private final int type;
    private final String label;
    private final String description;
    private boolean mandatory;
    private boolean acceptEmptyValue = true;
    private Object defaultValue;
    private String preferredContainerName;
    private int textRowsToDisplay = 1;
    private PreferenceComponentManager componentManager;

    public Preference(String name, int type, String label, String description) {
        this.name = name;
        this.type = type;
        this.label = label;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setAcceptEmptyValue(boolean acceptEmptyValue) {
        this.acceptEmptyValue = acceptEmptyValue;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * The second argument tells whether the default is also written into the script call; the
     * stand-in only keeps the value.
     */
    public void setDefaultValue(Object defaultValue, boolean writeToScript) {
        this.defaultValue = defaultValue;
    }

    public void setPreferredContainerName(String preferredContainerName) {
        this.preferredContainerName = preferredContainerName;
    }

    public void setTextRowsToDisplay(int textRowsToDisplay) {
        this.textRowsToDisplay = textRowsToDisplay;
    }

    public PreferenceComponentManager getComponentManager() {
        return componentManager;
    }

    public void setComponentManager(PreferenceComponentManager componentManager) {
        this.componentManager = componentManager;
    }
}
