package AlreNex;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;

/**
 * Serial listener that turns each status byte received from the printer into flags on the shared
 * printer object.
 */
public class qsmart_printer$SerialPortReader_Printer implements SerialPortEventListener{
    final qsmart_printer printer;

    public qsmart_printer$SerialPortReader_Printer(qsmart_printer result){
        this.printer = result;
    }

    @Override
    public void serialEvent(SerialPortEvent event) {
        // Every event type is logged, but only receive-data events are handled.
        if (qsmart_printer.logText != null) qsmart_printer.logText.log(event.getPortName() + " port event " + event.getEventType());

        if(event.isRXCHAR()){//If data is available
            try{
                 // получение количества принятых байт в очереди
                 int data = printer.connection.serialPort.readIntArray(event.getEventValue())[0];

                 // Left-pads to 8 digits so character i is bit 7-i. For example, 0x41 gives
                 // "01000001", which means bezel paper (0x40) and paper near end (0x01). Bit 7
                 // (index 0) is never checked.
                 String binaryStatus = String.format("%8s", Integer.toBinaryString(data)).replace(" ", "0");
                 String hexStatus =  Integer.toHexString(data);
                 if (qsmart_printer.logText != null)  qsmart_printer.logText.log("Printer status byte is " + hexStatus + " Bin:" + binaryStatus);

                 if(printer.statusMode)
                 {
                    // Both flags are cleared first, so any byte other than exactly 0x03 or 0x0C
                    // leaves them false. Combined bits are not decoded in this mode.
                    printer.paperNearEnd = false;
                    printer.paperEnd = false;
                    if (data == 0x03) {
                        printer.paperNearEnd = true;
                        if (qsmart_printer.logText != null) qsmart_printer.logText.log("Paper near to end");
                    }
                    if (data == 0x0C) {
                        printer.paperEnd = true;
                        if (qsmart_printer.logText != null) qsmart_printer.logText.log("Paper end");
                    }
                }
                else
                {
                    if(binaryStatus.substring(1,2).equals("1"))
                    {
                         if (qsmart_printer.logText != null)  qsmart_printer.logText.log("Paper detected on bezel out");
                         printer.bezelPaper = true;
                    }
                    else
                    {
                        // This must run before bezelPaper is cleared below. The feed-back command
                        // is sent only when paper goes from present to absent, and only if
                        // bezelReleased is false.
                        if(printer.bezelPaper){
                            if (qsmart_printer.logText != null)  qsmart_printer.logText.log("Paper released from bezel out");
                            if (!printer.bezelReleased) printer.connection.write(qsmart_printer$PrinterCommands.feedBack100);
                        }
                        if (qsmart_printer.logText != null) qsmart_printer.logText.log("No paper detected on bezel out");
                        printer.bezelPaper = false;
                    }


                if(binaryStatus.substring(2,3).equals("1"))
                {
                    if (qsmart_printer.logText != null) qsmart_printer.logText.log("Paper error");
                    printer.paperError = true;
                }
                else
                {
                    if (qsmart_printer.logText != null) qsmart_printer.logText.log("No paper error");
                    printer.paperError = false;
                }

                if(binaryStatus.substring(3,4).equals("1"))
                {
                    if (qsmart_printer.logText != null) qsmart_printer.logText.log("Autocutter error");
                    printer.autocutterError = true;
                }
                else
                {
                    if (qsmart_printer.logText != null)  qsmart_printer.logText.log("No autocutter error");
                    printer.autocutterError = false;
                }

                if(binaryStatus.substring(4,5).equals("1"))
                {
                    if (qsmart_printer.logText != null) qsmart_printer.logText.log("Head temperature error, over 70C");
                    printer.headTemperatureError = true;
                }
                else
                {
                    if (qsmart_printer.logText != null) qsmart_printer.logText.log("No head temperature error");
                    printer.headTemperatureError = false;
                }

                if(binaryStatus.substring(5,6).equals("1"))
                {
                    if (qsmart_printer.logText != null) qsmart_printer.logText.log("Paper end");
                    printer.paperEnd = true;
                }
                else
                {
                    if (qsmart_printer.logText != null) qsmart_printer.logText.log("Paper not end");
                    printer.paperEnd = false;
                }

                if(binaryStatus.substring(6,7).equals("1"))
                {
                    if (qsmart_printer.logText != null) qsmart_printer.logText.log("Thermal head cover open");
                    printer.coverOpen = true;
                }
                else
                {
                    if (qsmart_printer.logText != null) qsmart_printer.logText.log("Thermal head cover not open");
                    printer.coverOpen = false;
                }

                if(binaryStatus.substring(7,8).equals("1"))
                {
                    if (qsmart_printer.logText != null) qsmart_printer.logText.log("Paper near end");
                    printer.paperNearEnd = true;
                }
                else
                {
                    if (qsmart_printer.logText != null) qsmart_printer.logText.log("Paper not near to end");
                    printer.paperNearEnd = false;
                }
                }
                // This is set only after every flag is updated without an exception. A failed read
                // or decode leaves it unchanged.
                printer.processed = true;
            }
            catch (Exception ex) {
                if (qsmart_printer.logText != null) qsmart_printer.logText.logError("qsmart_printer.serialEvent.exception::" + ex.getMessage());
                System.err.println("qsmart_printer.serialEvent.exception::" + ex.getMessage());
            }
            finally
            {
                if (qsmart_printer.logText != null) qsmart_printer.logText.log("Printer event is finalizing");
                try{
                     // Clearing the rest of the receive queue keeps stale bytes from being read as
                     // the next status. A purge failure is logged, not rethrown.
                     printer.connection.serialPort.purgePort(SerialPort.PURGE_RXCLEAR);
                }
                catch (Exception ex){
                    if (qsmart_printer.logText != null) qsmart_printer.logText.logError("qsmart_printer.serialEvent.PurgePort.Exception::" + ex.getMessage());
                    System.err.println("qsmart_printer.serialEvent.PurgePort.Exception::" + ex.getMessage());
                }
            }
            if (qsmart_printer.logText != null) qsmart_printer.logText.log("Printer event is completed");
        }//end if
    }//end serialEvent

}
