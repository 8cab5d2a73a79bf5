/*
 * Serves the same content bytes for every path under /files/ on a localhost port the system picks,
 * with a fixed Last-Modified header, so download tests run with no outside network. Paths outside
 * /files/ match no context and get the JDK server's 404.
 */
package AldaTix;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/** The JDK's HTTP server on a free local port, serving fixed bytes under /files/. */
class FileServer implements AutoCloseable {
    static final String LAST_MODIFIED = "Tue, 15 Dec 2026 10:20:30 GMT";
    final HttpServer server;
    final byte[] content;

    FileServer(byte[] content) throws Exception {
        this.content = content;
        // Port 0 asks the system for a free port; url() reads the chosen one back from the server
        // address.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/files/", exchange -> {
            exchange.getResponseHeaders().add("Last-Modified", LAST_MODIFIED);
            boolean head = exchange.getRequestMethod().equals("HEAD");
            // A length of -1 tells the server that no body follows, so HEAD requests get headers
            // only.
            exchange.sendResponseHeaders(200, head ? -1 : content.length);
            if (!head) try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
            exchange.close();
        });
        server.start();
    }

    String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }
}
