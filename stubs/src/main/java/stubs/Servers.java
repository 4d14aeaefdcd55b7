/*
 * Stand-ins of the servers that Report uploads to, not the real servers: an in-memory MongoDB
 * (mongo-java-server) and a small Klov server that stores the files uploaded to it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.fileupload.MultipartStream;

/**
 * Usage: MONGODB_PORT KLOV_PORT [FOLDER]. Both listen on 127.0.0.1 until stopped; the Klov
 * server stores the uploaded files under FOLDER (default klov-files).
 */
public class Servers {

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("Usage: stubs.Servers MONGODB_PORT KLOV_PORT [FOLDER]");
            System.exit(2);
        }
        int mongoPort = Integer.parseInt(args[0]);
        int klovPort = Integer.parseInt(args[1]);
        File folder = new File(args.length > 2 ? args[2] : "klov-files");
        // The memory backend keeps whatever Report writes only while this process runs, so it is
        // gone once the servers stop, unlike a MongoDB server, which stores its data on disk.
        new MongoServer(new MemoryBackend()).bind("127.0.0.1", mongoPort);
        HttpServer klov = HttpServer.create(new InetSocketAddress("127.0.0.1", klovPort), 0);
        klov.createContext("/files/upload", exchange -> upload(exchange, folder));
        klov.start();
        System.out.println("MongoDB at 127.0.0.1:" + mongoPort + ", Klov at http://127.0.0.1:" + klovPort
                + ", uploads stored under " + folder.getAbsolutePath());
    }

    /**
     * Stores the part f of a multipart POST as FOLDER/ID-NAME, from its id and name parts.
     */
    private static void upload(HttpExchange exchange, File folder) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int status = 400;
        if ("POST".equals(exchange.getRequestMethod()) && type != null && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0];
            MultipartStream stream = new MultipartStream(exchange.getRequestBody(),
                    boundary.getBytes(StandardCharsets.ISO_8859_1), 4096, null);
            Map<String, byte[]> parts = new HashMap<>();
            boolean more = stream.skipPreamble();
            while (more) {
                Matcher name = PART_NAME.matcher(stream.readHeaders());
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                stream.readBodyData(body);
                if (name.find()) {
                    parts.put(name.group(1), body.toByteArray());
                }
                more = stream.readBoundary();
            }
            if (parts.containsKey("f") && parts.containsKey("id") && parts.containsKey("name")) {
                File file = new File(folder, text(parts, "id") + "-" + new File(text(parts, "name")).getName());
                folder.mkdirs();
                Files.write(file.toPath(), parts.get("f"));
                System.out.println("Klov stored " + file + " (" + text(parts, "mediaType") + " of report "
                        + text(parts, "reportId") + ", test " + text(parts, "testId") + ")");
                status = 200;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static String text(Map<String, byte[]> parts, String name) {
        return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : null;
    }
}
