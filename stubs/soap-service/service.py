#!/usr/bin/env python3
"""Stand-in for the cloud web services the library calls, which this machine lacks. It serves
SOAP 1.1 over HTTP under /web_service/:

  kiosk_services.php   kiosk_add_event_log (group, uuid, event_code, event_level, event_message)
  client_services.php  device_info (account_name, client_id, mac_address, json_object)
  update_manager.php   application_updates (application_name), answered from updates.json

A request carrying HTTP Basic credentials must carry the ones the service was started with
(else 401). Every request it serves is appended as a JSON line to DIR/received.jsonl; a method
it does not serve gets a SOAP fault.

  service.py PORT USER PASSWORD DIR
"""
import base64, json, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.etree import ElementTree
from xml.sax.saxutils import escape

ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/"
port, user, password, folder = int(sys.argv[1]), sys.argv[2], sys.argv[3], sys.argv[4]
here = os.path.dirname(os.path.abspath(__file__))
os.makedirs(folder, exist_ok=True)
received = os.path.join(folder, "received.jsonl")


def local(tag):
    return tag.rsplit("}", 1)[-1]


def stored():
    if not os.path.exists(received):
        return []
    with open(received) as record:
        return [json.loads(line) for line in record]


def event_log(params):
    events = [r for r in stored() if r["method"] == "kiosk_add_event_log"]
    return str(len(events))  # the number of the event just stored


def device_info(params):
    info = json.loads(params["json_object"] or "{}")
    return "stored %d items for %s" % (len(info), params["mac_address"])


def application_updates(params):
    with open(os.path.join(here, "updates.json")) as data:
        updates = json.load(data)
    entry = updates.get(params["application_name"])
    if entry is None:
        return json.dumps({"Result": "false", "Error": "No updates for " + params["application_name"]})
    return json.dumps(dict(entry, Result="true", application_name=params["application_name"]))


SERVED = {
    ("kiosk_services.php", "kiosk_add_event_log"): event_log,
    ("client_services.php", "device_info"): device_info,
    ("update_manager.php", "application_updates"): application_updates,
}


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body):
        data = ('<?xml version="1.0" encoding="UTF-8"?><soap:Envelope xmlns:soap="%s"><soap:Body>%s'
                '</soap:Body></soap:Envelope>' % (ENVELOPE, body)).encode()
        self.send_response(status)
        self.send_header("Content-Type", "text/xml; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        auth = self.headers.get("Authorization")
        if auth is not None and auth != "Basic " + base64.b64encode(("%s:%s" % (user, password)).encode()).decode():
            self.send_response(401)
            self.send_header("Content-Length", "0")
            self.end_headers()
            return
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        call = list(ElementTree.fromstring(body).find("{%s}Body" % ENVELOPE))[0]
        method, params = local(call.tag), {local(c.tag): c.text or "" for c in call}
        endpoint = self.path.rsplit("/", 1)[-1]
        handler = SERVED.get((endpoint, method))
        if handler is None or not self.path.startswith("/web_service/"):
            self.reply(500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>%s</faultstring></soap:Fault>"
                       % escape("Method %s is not served by %s" % (method, self.path)))
            return
        with open(received, "a") as record:
            record.write(json.dumps({"endpoint": endpoint, "method": method, "action": self.headers.get("SOAPAction"),
                                     "authenticated": auth is not None, "params": params}) + "\n")
        result = handler(params)
        self.reply(200, '<ns:%sResponse xmlns:ns="urn:%s"><return>%s</return></ns:%sResponse>'
                   % (method, endpoint[:-4], escape(result), method))

    def log_message(self, *args):
        pass


ThreadingHTTPServer(("localhost", port), Handler).serve_forever()
