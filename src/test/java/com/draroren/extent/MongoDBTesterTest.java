/*
 * Tests the address parsing of MongoDBTester and the port its button listener takes. parseServer
 * returns the trimmed host part, or null when that part is empty or the address is null. parsePort
 * returns the number after the colon, or the given default when there is no colon. It must reject
 * letters, padding, an empty port and out-of-range ports with IllegalArgumentException.
 */
package com.draroren.extent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.draroren.robot.gui.components.StringComponent;
import com.draroren.robot.preferences.Preference;

import java.awt.HeadlessException;
import java.lang.reflect.Field;

import org.junit.Test;

public class MongoDBTesterTest {

    @Test
    public void parsesHostAndPortWithDefaults() {
        assertEquals("db.local", MongoDBTester.parseServer(" db.local :27018"));
        assertNull(MongoDBTester.parseServer(":27018"));
        assertNull(MongoDBTester.parseServer(null));
        assertEquals(27018, MongoDBTester.parsePort("db:27018", 1));
        assertEquals(80, MongoDBTester.parsePort("db", 80));
        assertEquals(27017, MongoDBTester.parsePort(null, 27017));
    }

    @Test
    public void rejectsBadPorts() {
        for (String address : new String[] {"db:abc", "db: 80", "db:", "db:70000", "db:-1"}) {
            try {
                MongoDBTester.parsePort(address, 80);
                fail(address);
            } catch (IllegalArgumentException e) {
                // expected
            }
        }
    }

    @Test
    public void klovFieldWithoutPortTestsPort80() throws Exception {
        // In headless mode the dialog throws HeadlessException instead of opening, and the port
        // must already be parsed by then.
        System.setProperty("java.awt.headless", "true");
        StringComponent field = new StringComponent();
        for (Preference p : new Report().getVisualParameters()) {
            if (Report.PARAM_KLOV.equals(p.getName())) {
                p.getComponentManager().componentCreated(p, field, null);
            }
        }
        field.setText("localhost");
        try {
            field.getButton().doClick();
        } catch (HeadlessException e) {
            // the dialog cannot be shown here; the address is parsed before
        }
        // The port is read by reflection from the button's first action listener, which must be a
        // MongoDBTester.
        Field port = MongoDBTester.class.getDeclaredField("port");
        port.setAccessible(true);
        assertEquals(80, port.getInt(field.getButton().getActionListeners()[0]));
    }
}
