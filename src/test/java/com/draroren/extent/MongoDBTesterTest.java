package com.draroren.extent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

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
}
