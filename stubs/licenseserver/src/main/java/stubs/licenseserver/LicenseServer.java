package stubs.licenseserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence server (the Hessian LicenseCreate service and the E10 licence
 * service): it always refuses. Every request is answered with status 403 and makes no licence.
 */
public class LicenseServer {

    private final HttpServer server;

    private LicenseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = "licence refused".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Starts the server on the port (0: any free port). */
    public static LicenseServer start(int port) throws IOException {
        return new LicenseServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8093;
        start(port);
        System.out.println("licence server stand-in (refuses) on port " + port);
    }
}
