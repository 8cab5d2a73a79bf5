/*
 * Checks SocketClient against throwaway local servers. The first reply line comes back. Silence, a
 * closed port or a full accept queue each give an empty string within the timeout. A background
 * send still delivers its line. peer accepts a single connection on a daemon thread and hands the
 * line it read to the test through a one-slot blocking queue.
 */
package RenmeRix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class SocketClientTest {

    /** Accepts one connection, reads its line into lines and answers with reply, if any. */
    static ServerSocket peer(BlockingQueue<String> lines, String reply) throws Exception {
        ServerSocket server = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            try (Socket s = server.accept()) {
                lines.add(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
                if (reply != null) new PrintWriter(s.getOutputStream(), true).println(reply);
                // Holds the connection open for 1.5 s, so a silent peer shows that the client's
                // own timeout, not the peer closing, ends the wait.
                Thread.sleep(1500);
            } catch (Exception ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    @Test
    void sendAndReceiveReturnsTheFirstReplyLine() throws Exception {
        BlockingQueue<String> lines = new ArrayBlockingQueue<String>(1);
        // The reply holds two lines, and only the first should come back.
        try (ServerSocket server = peer(lines, "first\nsecond")) {
            assertEquals("first", SocketClient.sendAndReceive("localhost", server.getLocalPort(), "Alive", 1000, null));
            assertEquals("Alive", lines.poll(1, TimeUnit.SECONDS));
        }
    }

    @Test
    void silenceOrNoServerGivesAnEmptyAnswer() throws Exception {
        BlockingQueue<String> lines = new ArrayBlockingQueue<String>(1);
        try (ServerSocket server = peer(lines, null)) {
            long start = System.currentTimeMillis();
            assertEquals("", SocketClient.sendAndReceive("localhost", server.getLocalPort(), "Alive", 500, null));
            // Under 1400 ms with a 500 ms timeout means the client gave up by itself, before the
            // peer's 1500 ms hold ended.
            assertTrue(System.currentTimeMillis() - start < 1400);
        }
        int closed;
        try (ServerSocket free = new ServerSocket(0)) {
            // The port of a socket just closed, so nothing listens there for the next send.
            closed = free.getLocalPort();
        }
        assertEquals("", SocketClient.sendAndReceive("localhost", closed, "Alive", 500, null));

        // a server whose accept queue is full drops the connection request: the connect gives up in time too
        List<Socket> queued = new ArrayList<Socket>();
        // With a backlog of 1 and no accept calls, connects go on until one times out at 300 ms,
        // and catching that timeout ends the loop.
        try (ServerSocket full = new ServerSocket(0, 1)) {
            try {
                for (int i = 0; i < 10; i++) {
                    Socket s = new Socket();
                    queued.add(s);
                    s.connect(new InetSocketAddress("localhost", full.getLocalPort()), 300);
                }
            } catch (SocketTimeoutException queueFull) {
            }
            long start = System.currentTimeMillis();
            assertEquals("", SocketClient.sendAndReceive("localhost", full.getLocalPort(), "Alive", 500, null));
            assertTrue(System.currentTimeMillis() - start < 1400);
        } finally {
            // The queued sockets are closed whether or not the check passed.
            for (Socket s : queued) s.close();
        }
    }

    @Test
    void sendInBackgroundDeliversItsLine() throws Exception {
        BlockingQueue<String> lines = new ArrayBlockingQueue<String>(1);
        try (ServerSocket server = peer(lines, null)) {
            SocketClient.sendInBackground("localhost", server.getLocalPort(), "Close", 1000, null);
            // Waits up to 3 s, as the background send returns before its line arrives.
            assertEquals("Close", lines.poll(3, TimeUnit.SECONDS));
        }
    }
}
