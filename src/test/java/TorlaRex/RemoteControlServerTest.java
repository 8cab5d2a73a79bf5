package TorlaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import AldaTix.SystemLogText;
import RenmeRix.SocketClient;

import java.net.ServerSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RemoteControlServerTest {
    static int port;
    static SystemLogText log;

    @BeforeAll
    static void startServer() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        log = new SystemLogText();
        RemoteControlServer.logger = log;
        RemoteControlServer.serverName = "Qsmart_NexT";
        RemoteControlServer.logLevel = 2000;
        new RemoteControlServer(port).start();
    }

    static String send(String line) {
        return SocketClient.sendAndReceive("localhost", port, line, 3000, log);
    }

    @Test
    void aliveAnswersSuccess() {
        assertEquals("Success", send("Alive"));
    }
}
