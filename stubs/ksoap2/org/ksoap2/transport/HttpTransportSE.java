/*
 * Stand-in for the SOAP client library's HTTP transport, which no registry here serves. call()
 * posts the envelope's request as SOAP 1.1 over HTTP with the SOAPAction and the given headers,
 * within the timeout, and reads the reply (200, or 500 carrying a fault) into the envelope.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * The three-argument call always returns null here, where the library returns the reply's headers,
 * and setting debug keeps no dump of the request or reply.
 */
public class HttpTransportSE {
    final String url;
    final int timeout;
    public boolean debug;
    ServiceConnection serviceConnection;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
        call(soapAction, envelope, null);
    }

    public List call(String soapAction, SoapSerializationEnvelope envelope, List headers) throws Exception {
        byte[] request = envelope.createRequest();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        serviceConnection = new ServiceConnection(connection);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        if (headers != null)
            for (Object header : headers)
                connection.setRequestProperty(((HeaderProperty) header).getKey(), ((HeaderProperty) header).getValue());
        connection.setFixedLengthStreamingMode(request.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR)
            throw new IOException("HTTP request failed, HTTP status: " + status);
        try (InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream()) {
            envelope.parseResponse(in);
        }
        return null;
    }

    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    public void reset() {
        serviceConnection = null;
    }
}
