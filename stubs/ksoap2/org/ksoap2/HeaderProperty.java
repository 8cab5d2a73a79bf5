/*
 * Stand-in for the SOAP client library's HeaderProperty, which no registry here serves: one HTTP
 * request header.
 */
package org.ksoap2;

public class HeaderProperty {
    final String key;
    final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
