/*
 * Stand-in for the SOAP client library's service connection, which no registry here serves: the
 * HTTP connection of the last call.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ServiceConnection {
    final HttpURLConnection connection;

    ServiceConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    public void disconnect() {
        connection.disconnect();
    }
}
