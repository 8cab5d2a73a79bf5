/*
 * Stand-in for the SOAP client library's SoapFault, which no registry here serves: a SOAP fault
 * reply, whose message is the fault string.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String faultString) {
        super(faultString);
    }
}
