/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.scripting;

import com.draroren.robot.preferences.Preference;

import java.util.List;
import java.util.Map;

/**
 * A script whose parameters the host's parameter editor shows.
 */
public interface ParametrizedTestScript {

    List<String> getParameters();

    List getParameterValues(String parameterName);

    void setParameters(Map<String, String> paramsAndValues);

    List<Preference> getVisualParameters();
}
