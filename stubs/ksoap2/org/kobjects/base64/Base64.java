/*
 * Stand-in for the Base64 helper that ships with the SOAP client library, which no registry here
 * serves. It hands on to the JDK's encoder.
 */
package org.kobjects.base64;

public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
