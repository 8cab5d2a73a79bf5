/*
 * Wraps one jssc serial port per instance, with a static map of per-port-name ReentrantLocks so
 * that only one thread at a time holds a given port between openPort and closePort. openPort
 * retries the open for a bounded time, sets 8 data bits, 1 stop bit and no parity at the given
 * baud, and can register an event listener. The read and write methods first check that the port
 * is open, and they report failure by returning false or null instead of throwing. closePort
 * releases the lock only on the thread that opened the port, then drains pending output before
 * closing. With events enabled, the nested reader appends incoming text to receivedData under the
 * instance's monitor.
 */
package AlreNex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

public class bifra_comport {
    /**
     * Starts true and is cleared by writeIntAndWait; its wait loop ends early only if another
     * thread sets this to false.
     */
    public boolean writing=true;
    public int purgeTxMask=SerialPort.PURGE_TXCLEAR;
    public SerialPortReader reader=new SerialPortReader(this);
    public boolean portFound=false;
    public boolean portOk=true;
    private int retryCount=0;
    public SerialPort serialPort;
    public volatile String receivedData="";
    private int openTimeoutMs=2000;
    /**
     * Static and shared by every instance, keyed by port name, so two instances opening the same
     * name wait on one lock.
     */
    static Map<String, ReentrantLock> portLocks = new ConcurrentHashMap<>();

   public bifra_comport(){
       // The map is filled from the ports listed at that moment; openPort adds the lock of a port
       // connected later.
       if (portLocks.isEmpty()){
           //init port locks the first time an instance is created
           String[] ports = bifra_comport.listPorts();
           for (int s=0;s<ports.length;s++){
               portLocks.put(ports[s],new ReentrantLock());
           }
       }

   }
    public void initPort(String portName){
        // Only builds the port object; it does not open the port or take its lock, so the read and
        // write methods see it as closed until it is opened.
        serialPort=new SerialPort(portName);

    }
    /**
     * Returns true only when the port opened; the lock on prt is then still held by this thread
     * until closePort runs on the same thread.
     */
    public boolean openPort(String prt, int mainBaud,boolean eventsEnabled){
        boolean returnValue =true;

        serialPort = new SerialPort(prt);
        portFound=portExists(prt);
        if (portFound) {

            // Adds a lock for a port that was not listed when the map was first filled, before get
            // is called on it.
            portLocks.putIfAbsent(prt, new ReentrantLock());
            // Blocks here while another thread holds this port name, which happens when it has
            // opened the port and not yet closed it.
            portLocks.get(prt).lock();
            try {
                boolean portOpenSucceeded=false;
                int msInterval=10;
                // With 2000 ms and a 10 ms interval this gives 200 attempts, so an open that keeps
                // failing gives up after about two seconds of sleeps.
                int loopTimes=openTimeoutMs/msInterval;

                System.out.println("PORT OPENING  "+prt);

                while (!portOpenSucceeded && loopTimes>0){
                    try {

                        // The sleep comes before each attempt, so even the first try waits 10 ms.
                        Thread.sleep(msInterval);
                        serialPort.openPort();

                        serialPort.setParams(mainBaud, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);

                        portOpenSucceeded=serialPort.isOpened();
                        System.out.println("PORT OPENED "+prt);
                    }catch (Exception e){
                        System.err.println("PORT ERROR --- Busy");
                    }
                    loopTimes--;
                }

                if (portOpenSucceeded){
                    if (eventsEnabled) {
                        // The mask values are added together, giving one mask that reports
                        // received characters and CTS and DSR line changes.
                        serialPort.setEventsMask(SerialPort.MASK_RXCHAR + SerialPort.MASK_CTS + SerialPort.MASK_DSR);
                        // The listener receives this instance, and its appends to receivedData
                        // synchronize on this instance.
                        serialPort.addEventListener(new SerialPortReader(this));
                    }
                }else{
                    System.err.println("comport.opencomport.error: Port is open timeout");
                    portOk = false;
                    returnValue=false;
                    // a port opened without its parameters is closed, and the port is free again
                    if (serialPort.isOpened()) serialPort.closePort();
                    portLocks.get(prt).unlock();
                }

            }catch (SerialPortException ex){
                System.err.println("comport.opencomport.exception: "+ex);
                portOk =false;
                portLocks.get(prt).unlock();
                returnValue=false;
            }
        } else {
            // No lock is taken when the port is missing, so closePort must not be relied on to
            // release anything here.
            System.err.println("comport.opencomport:Port Not Found");
            portOk =false;
            returnValue=false;
        }


        return returnValue;
    }

    public boolean closePort(){
         boolean returnValue=false;
        try {

            // The lock is released first so another instance can open this port name; only the
            // thread that opened the port holds it.
            if (portLocks.get(serialPort.getPortName()).isHeldByCurrentThread()){
                portLocks.get(serialPort.getPortName()).unlock();
            }
            // Unread input is dropped before closing; pending output is waited on below.
            serialPort.purgePort(SerialPort.PURGE_RXCLEAR);
            int lastCount = serialPort.getOutputBufferBytesCount();
            int timeoutCount = 0;

            // Polls every 10 ms. The counter resets whenever the output count drops, so the loop
            // stops after 100 polls (about one second) with no progress, not one second in total.
            // For example, 50 bytes draining by 5 bytes every 10 ms never reach the limit.
            while ((serialPort.getOutputBufferBytesCount() > 0) && (timeoutCount < 100)) {
                // We got changed values. Clear the timeoutCount variable and cache new ones
                if (serialPort.getOutputBufferBytesCount() < lastCount) {
                    timeoutCount = 0;
                    lastCount = serialPort.getOutputBufferBytesCount();
                }

                try {
                    Thread.sleep(10);
                } catch (Exception ex) {
                }
                timeoutCount++;

            }
            if (timeoutCount == 100) {
                System.err.println("Port outbut byte is " + serialPort.getOutputBufferBytesCount() + ", Close port forcing purge TX");
            }
            // Clears whatever output is left once the drain has finished or stalled.
            serialPort.purgePort(SerialPort.PURGE_TXCLEAR);
            serialPort.closePort();
            returnValue=true;

        }catch (Exception ex){
            System.err.println("Close port exception:"+ex.getMessage());
            returnValue=false;
        }

        return  returnValue;
    }


    /**
     * Returns null when the port is closed or the read throws; otherwise it returns what jssc's
     * readBytes(bytenum) gives.
     */
    public byte[] readBytes(int bytenum){
       byte[] byteReturn=null;
            if (serialPort.isOpened()){
            try {
                byteReturn=serialPort.readBytes(bytenum);
             }catch(Exception e){
            System.out.println("comport.readbytefromcomport(bytenum): Exception"+e.getMessage());
            byteReturn=null;
        }
             }else{
            byteReturn=null;
            System.out.println("comport.readbytefromcomport(bytenum):Port is closed");
        }
        return byteReturn;
    }
    /**
     * Reads whatever the input buffer holds without a byte count; returns null when the port is
     * closed or the read throws.
     */
    public byte[] readAvailable(){
        byte[] bytesReturn=null;
        if (serialPort.isOpened()) {
            try {
                bytesReturn = serialPort.readBytes();
            } catch (Exception e) {
                System.out.println("comport.readbytefromcomport(): Exception" + e.getMessage());
                bytesReturn = null;
            }
        } else {
            bytesReturn=null;
            System.out.println("comport.readbytefromcomport(bytenum):Port is closed");
        }
        return  bytesReturn;
    }

    /**
     * False covers a closed port, a thrown exception, and jssc reporting an unsuccessful write.
     */
    public boolean writeString(String writeString){
        boolean returnValue=false;
        if (serialPort.isOpened()){
            try {

                returnValue=serialPort.writeString(writeString);

            } catch (Exception writeException) {
                System.out.println("comport.writestringtocomport:Exception" + writeException.getMessage());

            }
        }else{
            System.out.println("comport.writestringtocomport:Port is closed");
        }
        return  returnValue;
    }
    public boolean writeByte(byte writeByte){
        boolean returnValue=false;
        if (serialPort.isOpened()) {
            try {

                returnValue = serialPort.writeByte(writeByte);

            } catch (Exception writeException) {
                System.out.println("comport.writebytetocomport:Exception" + writeException.getMessage());

            }
        }else{
            System.out.println("comport.writebytetocomport:Port is closed");
        }
        return returnValue;
    }
    boolean writeBytes(byte[] writeBytes){
        boolean returnValue=false;
        if (serialPort.isOpened()) {
            try {
                
                returnValue = serialPort.writeBytes(writeBytes);
                
            } catch (Exception writeException) {
                System.out.println("comport.writebytestocomport:Exception" + writeException.getMessage());

            }
        }else{
            System.out.println("comport.writebytestocomport:Port is closed");
        }
        return returnValue;
    }
    /**
     * Sends the command's byte array through writeBytes, with the same closed-port and exception
     * handling.
     */
    boolean writeCommand(qsmart_printer.PrinterCommands command){
        return writeBytes(command.bytes);
    }
    boolean writeCommand(qsmart_printer.ECSPOSCommands command){
        return writeBytes(command.bytes);
    }
    /**
     * jssc writes the int as a single byte, so values are meant to be in 0–255.
     */
    public boolean writeInt(int writeInt){
        boolean returnValue=false;
        if (serialPort.isOpened()) {
            try {
               
                returnValue = serialPort.writeInt(writeInt);
                
                
            } catch (Exception writeException) {

                System.err.println("comport.writeinttocomport:Exception" + writeException.getMessage());
                
            }
        }else{
            System.err.println("comport.writeinttocomport:Port is closed");
        }
        return returnValue;
    }


    /**
     * Writes one byte and then waits at most ten 1 ms sleeps for writing to be cleared elsewhere;
     * the result reflects only the write, not the wait.
     */
    public boolean writeIntAndWait(int writeInt){
        boolean returnValue=false;
        if (serialPort.isOpened()) {
            try {
            writing = true;
            returnValue = serialPort.writeInt(writeInt);
            int i = 0;
            while (writing && i < 10) {
                Thread.sleep(1);
                i++;
            }
            // Set to false on both exits from the loop, so the next call starts the wait from a
            // clean flag.
            writing = false;
        } catch(Exception writeException){
            System.out.println("comport.writeinttocomport:Exception" + writeException.getMessage());
          }
        }else{
            System.out.println("comport.writeinttocomport:Port is closed");
        }
        return returnValue;
    }


    public boolean writeIntArray(int[] writeInt){
        boolean returnValue=false;
        if (serialPort.isOpened()) {
            try {

                // Each int is sent as one byte, in array order.
                returnValue = serialPort.writeIntArray(writeInt);
                if(!returnValue){
                    System.err.println("Write ERROR");
                }

            } catch (Exception writeException) {
                // Only this write method marks the port as not ok on an exception; the other write
                // methods just print and return false.
                portOk=false;
                System.out.println("comport.writeintstocomport:Exception" + writeException.getMessage());

            }
        }else{
            System.out.println("comport.writeintstocomport:Port is closed");
        }
        return returnValue;
    }

    /**
     * Returns an empty array when listing fails, so callers such as portExists then treat every
     * port as missing.
     */
    public static String[] listPorts() {
         String [] listPortsStringArray = new String[0];
        try {
            listPortsStringArray =SerialPortList.getPortNames();

        } catch(Exception e){
            System.err.println("bifra_comport.listcomport.exception:"+e.getMessage());
        }
    return listPortsStringArray;

    }

    public static boolean portExists(String usedComPort){
        boolean returnValue=false;
        // The name must match a listed name exactly, as a string.
        if (Arrays.asList(listPorts()).contains(usedComPort)){
            returnValue=true;
        }
        return returnValue;
    }

    /**
     * Registered per open by openPort; it reads only on RXCHAR events, and it ignores the CTS and
     * DSR events the mask also enables.
     */
    static class SerialPortReader implements SerialPortEventListener{
        final bifra_comport comport;

        public SerialPortReader(bifra_comport comport){
            this.comport = comport;
        }

        public void serialEvent(SerialPortEvent event) {
            if(event.isRXCHAR()){//If data is available
                // For an RXCHAR event, the event value is the number of bytes waiting to be read.
                int bytesCount = event.getEventValue();

                try {
                    // Appends and never clears, so the owner must reset receivedData, holding the
                    // comport's lock as this does.
                    synchronized (comport) {
                        // Reads that many bytes as a string with a 100 ms timeout; a timeout or
                        // read error skips the append and is printed below.
                        comport.receivedData = comport.receivedData + comport.serialPort.readString(bytesCount,100);

                        if (comport.receivedData.contains("\n")) {
                            // Line breaks are stored as visible markers, so a reply "OK\r\n" ends
                            // up stored as "OKCRNL", and callers search receivedData for these
                            // markers rather than for control characters.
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
}
