/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.scripting;

/**
 * Base of the Java test scripts that the host runs: the host gives each its context and calls
 * test().
 */
public abstract class DefaultJavaTestScript {

    private ScriptingContext context;

    public abstract void test();

    public ScriptingContext getContext() {
        return context;
    }

    public void setContext(ScriptingContext context) {
        this.context = context;
    }

    public String getVariableAsString(String name) {
        return context.getVariableAsString(name);
    }

    /**
     * The variable as a Boolean, or null when it is not set.
     */
    public Boolean getVariableAsBoolean(String name) {
        String value = getVariableAsString(name);
        return value == null ? null : Boolean.valueOf(value.trim());
    }

    public String getShortDescription() {
        return getClass().getSimpleName();
    }

    public String getLongDescription() {
        return getShortDescription();
    }
}
