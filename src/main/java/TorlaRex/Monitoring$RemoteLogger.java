/*
 * Holds the credentials, device identifiers and SOAP endpoint for one event-log service. Each
 * sendLog call is forwarded to Monitoring.sendEventLogAuthenticated with these fields.
 */
package TorlaRex;

public class Monitoring$RemoteLogger {
    String username;
    String password;
    String serviceUrl;
    String methodName;
    String namespace;
    String soapAction;
    String clientId;
    String uuid;

    public Monitoring$RemoteLogger(String username,
            String password,
            String url, String clientId, String uuid) {
        this.username = username;
        this.password = password;

        if(!url.endsWith("/"))
            url += "/";

        if(!url.startsWith("http"))
            url = "https://" + url;

        this.serviceUrl = url + "web_service/kiosk_services.php";
        this.methodName = "kiosk_add_event_log";
        this.namespace = "urn:kiosk_services";
        this.soapAction = "urn:kiosk_services#kiosk_add_event_log";
        this.clientId = clientId;
        this.uuid = uuid;
    }

    /**
     * Returns the service's success flag; neither this method nor sendEventLogAuthenticated
     * catches exceptions from the SOAP call.
     */
    public boolean sendLog(String log_level, String message, String code) {
        boolean result = false;
        result = Monitoring.sendEventLogAuthenticated(username,
                password, serviceUrl, methodName, namespace, soapAction, log_level, clientId, uuid, message,
                code);
        return result;
    }
}
