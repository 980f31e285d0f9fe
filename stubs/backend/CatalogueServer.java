/*
 * Stand-in for the shop's REST backend, a host that is not here: serves a catalogue JSON file at
 * GET /catalogue on localhost.
 * Run: java stubs/backend/CatalogueServer.java [port] [file]  (defaults: 8080 and the sample
 * catalogue.json beside this file)
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class CatalogueServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/backend/catalogue.json");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/catalogue", exchange -> {
            byte[] body = exchange.getRequestMethod().equals("GET") ? Files.readAllBytes(file) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 405, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Serving " + file + " at http://localhost:" + port + "/catalogue");
    }
}
