/*
 * Runs the Report script with both the extentx and the klov address pointing at an in-memory
 * MongoDB server on a local port, then queries the klov database. The project named P must be
 * referenced by the project field of the test named Login. That test's log documents must include
 * the posted passing step, and the local HTML file must still be written.
 */
package com.draroren.extent;

import com.draroren.robot.scripting.commands.impl.StepInfo;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KlovUploadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void reportWithBothAddressesIsStoredInMongoDB() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        // The port of the returned address goes into both address variables as localhost:port.
        InetSocketAddress address = server.bind();
        try (MongoClient client = new MongoClient(new ServerAddress(address))) {
            Host host = new Host(tmp.getRoot(), "file", "r.html", "name", "Login", "project", "P",
                    "extentx", "localhost:" + address.getPort(), "klov", "localhost:" + address.getPort());
            host.run(new Report());
            host.post(new StepInfo("Open the page", "pass"));
            host.finish();

            MongoDatabase db = client.getDatabase("klov");
            Document project = db.getCollection("project").find(new Document("name", "P")).first();
            Document test = db.getCollection("test").find(new Document("name", "Login")).first();
            assertEquals(project.get("_id"), test.get("project"));
            List<String> logs = new ArrayList<>();
            for (Document log : db.getCollection("log").find(new Document("test", test.get("_id")))) {
                logs.add(log.getString("status") + " " + log.getString("details"));
            }
            // The list is the failure message, so a miss shows every stored log.
            assertTrue(logs.toString(), logs.contains("pass Open the page"));
            assertTrue(new File(tmp.getRoot(), "r.html").exists());
        } finally {
            // The server is shut down in finally, so a failing assertion still releases it.
            server.shutdownNow();
        }
    }
}
