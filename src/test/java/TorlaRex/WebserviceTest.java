package TorlaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.ksoap2.serialization.SoapObject;

class WebserviceTest {
    static SoapService service;

    @BeforeAll
    static void start() throws Exception {
        service = new SoapService();
    }

    @AfterAll
    static void stop() {
        service.close();
    }

    static SoapObject eventLog(String message) {
        // Builds a kiosk_add_event_log request with a fixed group, uuid, code and level, so a test
        // varies only the message.
        return new SoapObject("urn:kiosk_services", "kiosk_add_event_log")
                .addProperty("group", "g").addProperty("uuid", "u").addProperty("event_code", "E1")
                .addProperty("event_level", "Info").addProperty("event_message", message);
    }

    @Test
    void unauthenticatedCallReturnsTheFirstReplyProperty() throws Exception {
        int before = service.received().size();
        Webservice call = new Webservice(eventLog("hello <&>"), service.url("kiosk_services.php"), "urn:kiosk_services#kiosk_add_event_log");
        assertTrue(call.isCompleted());
        assertEquals("" + (before + 1), call.getResult());
        // The characters <, & and > arrive unchanged, so the request's XML escaping round-trips.
        assertEquals("hello <&>", service.lastParams().get("event_message"));
        assertEquals(false, service.received().get(before).get("authenticated"));
    }

    @Test
    void unreachableOrSilentServerLeavesTheCallIncomplete() throws Exception {
        int closed;
        try (ServerSocket free = new ServerSocket(0)) {
            // The port is freed before use, so nothing listens there and the connection is
            // refused.
            closed = free.getLocalPort();
        }
        assertFalse(new Webservice(eventLog("x"), "http://localhost:" + closed + "/web_service/kiosk_services.php", "a").isCompleted());
        try (ServerSocket silent = new ServerSocket(0)) {
            // This server accepts the connection and then holds it open for 8 seconds without
            // answering.
            Thread accepting = new Thread(() -> {
                try (Socket s = silent.accept()) {
                    Thread.sleep(8000);
                } catch (Exception ignored) {
                }
            });
            // A daemon thread does not keep the JVM running after the test.
            accepting.setDaemon(true);
            accepting.start();
            long start = System.currentTimeMillis();
            Webservice call = new Webservice(eventLog("x"), "http://localhost:" + silent.getLocalPort() + "/web_service/kiosk_services.php", "a");
            assertFalse(call.isCompleted());
            assertEquals("", call.getResult());
            // The call must give up within 6.5 seconds, before the silent server would close the
            // connection.
            assertTrue(System.currentTimeMillis() - start < 6500);
        }
    }

    @Test
    void aReplyAfterTheTimeoutLeavesTheCallIncomplete() throws Exception {
        // each read of the reply is within the transport's limit, the whole reply is not
        HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A cached pool serves the two concurrent calls below at the same time, since each
        // exchange sleeps for six seconds.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // Length 0 makes the response chunked, so bytes can be sent before the body's length
            // is known.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // Writes one space a second, flushed each time, for six seconds before the
                // envelope.
                for (int i = 0; i < 6; i++, out.flush()) {
                    out.write(' ');
                    Thread.sleep(1000);
                }
                out.write(("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                        + "<r><return>late</return></r></soap:Body></soap:Envelope>").getBytes());
            } catch (InterruptedException e) {
            }
        });
        slow.start();
        try {
            String url = "http://localhost:" + slow.getAddress().getPort() + "/";
            // The authenticated call runs in parallel, so the two six-second replies overlap
            // instead of adding up.
            CompletableFuture<Webservice_Authentication> authenticated = CompletableFuture.supplyAsync(
                    () -> new Webservice_Authentication(SoapService.USER, SoapService.PASSWORD, eventLog("x"), url, "a"));
            Webservice call = new Webservice(eventLog("x"), url, "a");
            assertFalse(call.isCompleted());
            // The call is still incomplete 2.5 seconds later, so a reply that arrives after the
            // timeout does not change it.
            Thread.sleep(2500);
            assertFalse(call.isCompleted());
            assertEquals("", call.getResult());
            assertFalse(authenticated.get().isSucceeded());
            assertEquals("", authenticated.get().getResult());
        } finally {
            // Stops the server without waiting for open exchanges.
            slow.stop(0);
        }
    }

    @Test
    void authenticatedCallSucceedsOnlyWithGoodCredentialsAndNoFault() throws Exception {
        Webservice_Authentication good = new Webservice_Authentication(SoapService.USER, SoapService.PASSWORD,
                eventLog("auth"), service.url("kiosk_services.php"), "urn:kiosk_services#kiosk_add_event_log");
        assertTrue(good.isSucceeded());
        assertEquals("" + service.received().size(), good.getResult());
        assertEquals(true, service.received().get(service.received().size() - 1).get("authenticated"));

        int before = service.received().size();
        Webservice_Authentication wrong = new Webservice_Authentication(SoapService.USER, "nope",
                eventLog("auth"), service.url("kiosk_services.php"), "a");
        assertFalse(wrong.isSucceeded());
        assertEquals("", wrong.getResult());
        Webservice_Authentication fault = new Webservice_Authentication(SoapService.USER, SoapService.PASSWORD,
                new SoapObject("urn:kiosk_services", "no_such_method"), service.url("kiosk_services.php"), "a");
        assertFalse(fault.isSucceeded());
        assertEquals("", fault.getResult());
        // Neither the bad password nor the unknown method adds a stored request.
        assertEquals(before, service.received().size());
    }

    @Test
    void eventLogsDeliverTheirFields() throws Exception {
        String url = service.url("kiosk_services.php");
        assertTrue(Monitoring.sendEventLog(url, "kiosk_add_event_log", "urn:kiosk_services", "urn:kiosk_services#kiosk_add_event_log",
                Monitoring$LogLevels.WARNING, "client-1", "uuid-1", "paper low", "P1"));
        // The WARNING level arrives as the text "Warning", and the client and code arguments
        // become the group and event_code fields.
        assertEquals(Map.of("group", "client-1", "uuid", "uuid-1", "event_code", "P1", "event_level", "Warning", "event_message", "paper low"), service.lastParams());
        assertTrue(Monitoring.sendEventLogAuthenticated(SoapService.USER, SoapService.PASSWORD, url, "kiosk_add_event_log", "urn:kiosk_services",
                "urn:kiosk_services#kiosk_add_event_log", Monitoring$LogLevels.ERROR, "client-2", "uuid-2", "jam", "P2"));
        assertEquals("client-2", service.lastParams().get("group"));
        // This overload takes the level as text.
        assertFalse(Monitoring.sendEventLogAuthenticated(SoapService.USER, "nope", url, "kiosk_add_event_log", "urn:kiosk_services", "a", "Error", "c", "u", "m", "c"));

        Monitoring$RemoteLogger remote = new Monitoring$RemoteLogger(SoapService.USER, SoapService.PASSWORD, "http://localhost:" + service.port, "client-3", "uuid-3");
        assertTrue(remote.sendLog(Monitoring$LogLevels.FATAL, "down", "F1"));
        // FATAL arrives as "Fatal Error".
        assertEquals(Map.of("group", "client-3", "uuid", "uuid-3", "event_code", "F1", "event_level", "Fatal Error", "event_message", "down"), service.lastParams());
        assertEquals("\"urn:kiosk_services#kiosk_add_event_log\"", service.received().get(service.received().size() - 1).get("action"));
    }

    @Test
    void deviceInfoCarriesTheMacAddressAndTheDeviceJson() throws Exception {
        assertTrue(Monitoring.sendDeviceInfo("http://localhost:" + service.port, SoapService.USER, SoapService.PASSWORD, "account", "client-9"));
        Map<?, ?> params = service.lastParams();
        assertEquals("account", params.get("account_name"));
        assertEquals("client-9", params.get("client_id"));
        // The expected address is that of the first network interface Network lists, in Network's
        // own format.
        String mac = Network.formatMacAddress(Network.getMacAddress(Network.getNetworkInterfaces().get(0)));
        assertEquals(mac, params.get("mac_address"));
        Map<?, ?> json = new Gson().fromJson((String) params.get("json_object"), Map.class);
        // The device JSON has exactly these five keys.
        assertEquals(java.util.Set.of("cpu", "ram", "hdd", "cpu_temp", "comports"), json.keySet());
        assertFalse(Monitoring.sendDeviceInfo("http://localhost:" + service.port, SoapService.USER, "nope", "account", "client-9"));
        // an address without a scheme is reached over HTTPS, which the plain HTTP stand-in does not serve
        int before = service.received().size();
        assertFalse(Monitoring.sendDeviceInfo("localhost:" + service.port, SoapService.USER, SoapService.PASSWORD, "account", "client-9"));
        // The failed HTTPS attempt stores no request.
        assertEquals(before, service.received().size());
    }

    @Test
    void updateCheckAnswersFromTheServiceData() {
        String server = "http://localhost:" + service.port;
        Map<?, ?> updates = UpdateManager.CheckNewUpdates(server, SoapService.USER, SoapService.PASSWORD, "Qsmart_NexT");
        assertEquals("true", updates.get("Result"));
        assertEquals("3.2.1", updates.get("version"));
        // An unknown application or a bad password gives null rather than a map.
        assertNull(UpdateManager.CheckNewUpdates(server, SoapService.USER, SoapService.PASSWORD, "Unknown_App"));
        assertNull(UpdateManager.CheckNewUpdates(server, SoapService.USER, "nope", "Qsmart_NexT"));
    }

    /** Writes the file for the run and puts back what was there before. */
    static String withFile(Path path, String content, java.util.function.Supplier<String> read) throws Exception {
        // null marks a path that did not exist, so afterwards the path is deleted rather than
        // rewritten.
        byte[] before = Files.exists(path) ? Files.readAllBytes(path) : null;
        try {
            // Null content runs the reader with the file absent.
            if (content == null) Files.deleteIfExists(path);
            else {
                // Creates any missing parent folders, which stay in place afterwards.
                Files.createDirectories(path.getParent());
                Files.writeString(path, content);
            }
            return read.get();
        } finally {
            if (before != null) Files.write(path, before);
            else Files.deleteIfExists(path);
        }
    }

    @Test
    void versionFilesAreReadAtTheirPaths() throws Exception {
        Path www = Paths.get("/var/www/Version.txt"), app = Paths.get("/home/qsmart/Qsmart_NexT/versiyon.txt");
        // The first Versiyon line wins over the later one, and the space inside "3.2 .1" is
        // dropped, giving 3.2.1.
        assertEquals("3.2.1", withFile(www, "Qsmart\nVersiyon 3.2 .1\nVersiyon 9\n", UpdateManager::findQsmartNextWWWVersion));
        // A missing file reads as an empty version.
        assertEquals("", withFile(www, null, UpdateManager::findQsmartNextWWWVersion));
        // the first line of the application's file is skipped
        assertEquals("", withFile(app, "Versiyon 1.0\n", UpdateManager::findQsmartNextVersion));
        assertEquals("2.5", withFile(app, "Qsmart NexT\nVersiyon 2.5\n", UpdateManager::findQsmartNextVersion));
        assertEquals("", withFile(app, null, UpdateManager::findQsmartNextVersion));
    }
}
