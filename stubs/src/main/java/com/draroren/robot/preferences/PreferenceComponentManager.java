/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.preferences;

/**
 * Told by the parameter editor when the component of a Preference is created, loaded and saved.
 */
public interface PreferenceComponentManager {

    void componentCreated(Preference p, Object component, Object container);

    void goingToLoad(Preference p, Object component, Object container, Object value);

    void savePerformed(Preference p, Object component, Object container, Object value);
}
