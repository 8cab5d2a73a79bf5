/*
 * Stand-in for the SOAP client library's envelope, which no registry here serves. It writes the
 * request as a SOAP 1.1 envelope and reads the reply body into bodyIn: a SoapObject whose
 * properties are the reply element's children as text, or a SoapFault.
 */
package org.ksoap2.serialization;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The version, dotNet and implicitTypes settings are ignored here, unlike the library: every
 * request is written as a SOAP 1.1 envelope whose properties are plain text with no type
 * attributes, and each child of the reply element becomes a text property, with any nested
 * elements flattened to their text, instead of the library's typed values.
 */
public class SoapSerializationEnvelope {
    public static final int VER11 = 110;
    public static final String ENVELOPE_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    public boolean dotNet;
    public boolean implicitTypes;
    public Object bodyIn;
    public Object bodyOut;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public byte[] createRequest() throws Exception {
        SoapObject request = (SoapObject) bodyOut;
        Document document = newBuilder().newDocument();
        Element envelope = document.createElementNS(ENVELOPE_NAMESPACE, "soap:Envelope");
        Element body = document.createElementNS(ENVELOPE_NAMESPACE, "soap:Body");
        Element method = document.createElementNS(request.namespace, "m:" + request.name);
        for (int i = 0; i < request.propertyNames.size(); i++) {
            Element property = document.createElement(request.propertyNames.get(i));
            Object value = request.propertyValues.get(i);
            property.setTextContent(value == null ? "" : value.toString());
            method.appendChild(property);
        }
        document.appendChild(envelope);
        envelope.appendChild(body);
        body.appendChild(method);

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(document), new StreamResult(out));
        return out.toByteArray();
    }

    public void parseResponse(InputStream in) throws Exception {
        Document document = newBuilder().parse(in);
        Element body = (Element) document.getElementsByTagNameNS(ENVELOPE_NAMESPACE, "Body").item(0);
        if (body == null)
            throw new Exception("SOAP reply has no Body");
        Element reply = firstElement(body);
        if (reply == null)
            throw new Exception("SOAP reply body is empty");
        if ("Fault".equals(reply.getLocalName()) && ENVELOPE_NAMESPACE.equals(reply.getNamespaceURI())) {
            Node faultString = reply.getElementsByTagName("faultstring").item(0);
            bodyIn = new SoapFault(faultString == null ? "" : faultString.getTextContent());
            return;
        }
        SoapObject result = new SoapObject(reply.getNamespaceURI(), reply.getLocalName());
        for (Node child = reply.getFirstChild(); child != null; child = child.getNextSibling())
            if (child.getNodeType() == Node.ELEMENT_NODE)
                result.addProperty(child.getLocalName(), child.getTextContent());
        bodyIn = result;
    }

    static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
            if (child.getNodeType() == Node.ELEMENT_NODE)
                return (Element) child;
        return null;
    }

    static DocumentBuilder newBuilder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder();
    }
}
