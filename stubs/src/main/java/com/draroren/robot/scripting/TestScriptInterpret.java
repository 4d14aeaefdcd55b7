/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.scripting;

import java.net.URI;

/**
 * The interpreter of the running script; only its file URI is used.
 */
public class TestScriptInterpret {

    private final URI uri;

    public TestScriptInterpret(URI uri) {
        this.uri = uri;
    }

    /**
     * The file URI of the running script, or null when it has none.
     */
    public URI getURI() {
        return uri;
    }
}
