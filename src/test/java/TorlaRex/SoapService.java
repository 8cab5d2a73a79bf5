package TorlaRex;

import com.google.gson.Gson;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Runs stubs/soap-service/service.py on a free local port for the tests. */
class SoapService implements AutoCloseable {
    static final String USER = "kiosk", PASSWORD = "secret";
    final int port;
    final Path folder;
    final Process process;

    SoapService() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        folder = Files.createTempDirectory("soap");
        // The script is found from the basedir system property, or two folders up when that
        // property is unset.
        Path script = Paths.get(System.getProperty("basedir", "../.."), "stubs/soap-service/service.py");
        process = new ProcessBuilder("python3", script.toString(), "" + port, USER, PASSWORD, folder.toString()).inheritIO().start();
        // Probes up to 100 times every 50 ms, about five seconds, before giving up.
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("localhost", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("SOAP service stand-in did not start");
    }

    String url(String endpoint) {
        return "http://localhost:" + port + "/web_service/" + endpoint;
    }

    /** Every request the service stored, oldest first; each clears nothing. */
    List<Map<?, ?>> received() throws Exception {
        List<Map<?, ?>> result = new ArrayList<Map<?, ?>>();
        Path record = folder.resolve("received.jsonl");
        // Each line of received.jsonl is one JSON object, which is parsed into a map.
        if (Files.exists(record))
            for (String line : Files.readAllLines(record)) result.add(new Gson().fromJson(line, Map.class));
        return result;
    }

    Map<?, ?> lastParams() throws Exception {
        List<Map<?, ?>> all = received();
        // Needs at least one stored request; with none, get(-1) throws.
        return (Map<?, ?>) all.get(all.size() - 1).get("params");
    }

    @Override
    public void close() {
        process.destroy();
    }
}
