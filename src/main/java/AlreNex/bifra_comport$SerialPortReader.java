package AlreNex;

import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;

/**
 * Turns received bytes into text and appends them to the owning comport's receivedData.
 */
class SerialPortReader implements SerialPortEventListener{
    final bifra_comport comport;

    public SerialPortReader(bifra_comport comport){
        this.comport = comport;
    }

    public void serialEvent(SerialPortEvent event) {
        // CTS and DSR events are ignored.
        if(event.isRXCHAR()){//If data is available
            int bytesCount = event.getEventValue();

            try {
                // Appends and never clears, so the owner must reset receivedData, holding the
                // comport's lock as this does.
                synchronized (comport) {
                    comport.receivedData = comport.receivedData + comport.serialPort.readString(bytesCount,100);

                    System.getProperty("line.seperator");
                    // Line breaks become the literal text NL and CR, so receivedData never holds them.
                    if (comport.receivedData.contains("\n")) {
                        comport.receivedData = comport.receivedData.replace("\n","NL");
                    }
                    if (comport.receivedData.contains("\r")) {
                        comport.receivedData = comport.receivedData.replace("\r","CR");
                    }
                }

            } catch (Exception ex) {
                System.err.println("bifra_comport::serialEvent::Exception::"+ex.getMessage());
            }
        }
    }
}
