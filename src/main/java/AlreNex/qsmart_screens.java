/*
 * Sends one operator number-screen command over a serial port and reports whether it went through.
 * Each OperatorWriteNumber overload opens its own bifra_comport, sets DTR high and RTS low, writes
 * a fixed sequence of values one call at a time, then closes the port. The second overload first
 * folds an arrow direction into the visible or command byte and uses a different header value. In
 * API mode the payload values are wrapped into 16- and 8-bit range and two extra bytes follow.
 * Success then depends on an "OK" reply collected by the port's reader after an RTS pulse. The
 * static systemLog is shared by both methods and may be null.
 */
package AlreNex;

import WeltaTia.Make;

import AldaTix.SystemLogText;

import jssc.SerialPort;

import java.util.Random;

public class qsmart_screens {

    /**
     * Log sink shared by both overloads and set from outside; every use checks it for null, so
     * leaving it unset only silences the progress messages, while exceptions then go to standard
     * error.
     */
    public static SystemLogText systemLog;

    //OperatorWriteNumber screen
    public static boolean OperatorWriteNumber(String comportNumTxt, int baudRate, int myActivityTmr, int myVisByte, int myWordDisplayPos,
            int myActionType, boolean apiMode) {
        // Stays false unless the whole write sequence finishes, and in API mode unless the reply
        // also holds "OK"; a missing port, a failed open or any exception returns false.
        boolean lastCmdSuccess = false;
        // A fresh port wrapper per call, so no connection outlives the method; it is declared
        // outside the try so the catch block can still reach and close it.
        bifra_comport bifra_comport = new bifra_comport();
        try {

            if (bifra_comport.portExists(comportNumTxt)) {
                //default connect to device
                if (bifra_comport.openPort(comportNumTxt, baudRate, false)) {
                    // DTR is raised and RTS held low before writing; in API mode RTS is later
                    // pulsed high to ask the device for its reply.
                    bifra_comport.serialPort.setDTR(true);
                    bifra_comport.serialPort.setRTS(false);

                    if (systemLog != null) {
                        systemLog.showLog("Serial port " + comportNumTxt + " successfully connected");
                    }

                    // placeholderA ends as a value from 1 to 9, drawn twice with only the second
                    // draw kept; its parity picks the branch of the adjustment below, and in API
                    // mode it is sent as the final byte.
                    Random random = new Random();
                    int placeholderA = random.nextInt(9) + 1;
                    int placeholderB = 0;
                    placeholderA = random.nextInt(9) + 1;
                    // With placeholderB fixed at 0 this product is always 0, so the adjustment
                    // below leaves myWordDisplayPos and myVisByte as passed in, and only the range
                    // checks can change them.
                    int myActivityTmrPlaceHolder = myActivityTmr * placeholderB;

                    if (apiMode) {
                        if (systemLog != null) {
                            systemLog.showLog("API Mode Enabled");
                        }

                        if (placeholderA % 2 == 0) {
                            myWordDisplayPos -= myActivityTmrPlaceHolder;
                            myVisByte += myActivityTmrPlaceHolder;
                        } else {
                            myWordDisplayPos += myActivityTmrPlaceHolder;
                            myVisByte -= myActivityTmrPlaceHolder;
                        }

                        // A single add of 65536 maps a negative value back into range, e.g. -5
                        // becomes 65531.
                        if (myWordDisplayPos < 0) {
                            //if < 0, Add 16bit+1
                            myWordDisplayPos = myWordDisplayPos + 65536;
                        }
                        // E.g. 70000 & 65535 gives 4464.
                        if (myWordDisplayPos > 65535) {
                            //if >16bit, keep the low 16 bits
                            myWordDisplayPos = myWordDisplayPos & 65535;
                        }

                        // The same wrapping in 8 bits: -1 becomes 255 here, and 300 becomes 300 &
                        // 255 = 44 in the next check.
                        if (myVisByte < 0) {
                            //if < 0, Add 8bit+1
                            myVisByte = myVisByte + 256;
                        }
                        if (myVisByte > 255) {
                            //if >8bit, keep the low 8 bits
                            myVisByte = myVisByte & 255;
                        }
                        // The reader listener is attached only in API mode, since only that mode
                        // waits for a reply in receivedData.
                        bifra_comport.serialPort.addEventListener(bifra_comport.reader);
                    }

                    //send cmd
                    bifra_comport.writeIntAndWait(Make.extractByte(65535, 0));
                    // The fixed header 65535 goes out through Make.extractByte with index 0 and
                    // then 1, before the payload; the direction overload uses 65534 instead.
                    bifra_comport.writeIntAndWait(Make.extractByte(65535, 1));

                    // Outside API mode the values below are written exactly as passed, without the
                    // wrapping above.
                    bifra_comport.writeIntAndWait(myActivityTmr);         //myActivityTmr

                    bifra_comport.writeIntAndWait(Make.extractByte(myWordDisplayPos, 0)); //myWordDisplayPos 16bit
                    bifra_comport.writeIntAndWait(Make.extractByte(myWordDisplayPos, 1)); //myWordDisplayPos 16bit
                    bifra_comport.writeIntAndWait(myVisByte);             //myVisibleByte 8bit
                    bifra_comport.writeIntAndWait(myActionType);          //Command byte

                    //api specific mode
                    if (apiMode) {
                        //send API
                        bifra_comport.writeIntAndWait(placeholderB);
                        // The two API bytes are placeholderB, always 0, followed by the random
                        // placeholderA from 1 to 9.
                        bifra_comport.writeIntAndWait(placeholderA);

                        // Input buffered so far is dropped, so the "OK" test only sees what
                        // arrives after the RTS pulse.
                        bifra_comport.serialPort.purgePort(SerialPort.PURGE_RXCLEAR);
                        // Text the reader already stored is cleared too, with the reset done while
                        // holding the wrapper's lock.
                        synchronized (bifra_comport) { bifra_comport.receivedData = ""; }
                        //pulse RTS, then check the received reply
                        bifra_comport.serialPort.setRTS(true);
                        // RTS stays high for 55 ms, which is also the only time the reader has to
                        // deliver the reply before it is checked.
                        Thread.sleep(55);
                        bifra_comport.serialPort.setRTS(false);

                        // The reply only needs to contain "OK" somewhere; anything else, or no
                        // reply within the pulse, leaves the result false.
                        if (bifra_comport.receivedData.contains("OK")) {
                            lastCmdSuccess = true;
                        }
                    } else {
                        // Without API mode there is no reply to check, so finishing the writes
                        // counts as success.
                        lastCmdSuccess = true;
                    }

                    System.out.println(comportNumTxt + " Port closed");
                    // Closed on both the success and the no-"OK" path; the exception path closes
                    // it in the catch block instead.
                    bifra_comport.closePort();
                } else {
                    if (systemLog != null) {
                        systemLog.showLog("Serial port " + comportNumTxt + " could not connected");
                    }
                }

            } else {
                if (systemLog != null) {
                    systemLog.logError("OperatorWriteNumber.error:" + comportNumTxt + " port not found");
                }
            }
        } catch (Exception ex) {
            // a failed write or an interrupted wait leaves the port open: close it
            if (bifra_comport.serialPort != null && bifra_comport.serialPort.isOpened()) {
                // The isOpened check skips closing when the failure came before the port was open.
                bifra_comport.closePort();
            }
            if (systemLog != null) {
                systemLog.logError("bifra_libs.AlreNex.qsmart_screens.OperatorWriteNumber.Exception:" + ex.getMessage());
            } else {
                System.err.println("bifra_libs.AlreNex.qsmart_screens.OperatorWriteNumber.Exception:" + ex.getMessage());
            }
        }

        return lastCmdSuccess;
    }

    //OperatorWriteNumber screen with an arrow direction
    public static boolean OperatorWriteNumber(String comportNumTxt, int baudRate, int myActivityTmr, int myVisByte, int myWordDisplayPos,
            int myActionType, String direction, boolean exitOnEnter, boolean apiMode) {
        // Same flow as the overload above, except that the direction is folded into the payload
        // before writing and the header 65534 replaces 65535.
        boolean lastCmdSuccess = false;
        bifra_comport bifra_comport = new bifra_comport();
        try {

            if (bifra_comport.portExists(comportNumTxt)) {
                //default connect to device
                if (bifra_comport.openPort(comportNumTxt, baudRate, false)) {
                    bifra_comport.serialPort.setDTR(true);
                    bifra_comport.serialPort.setRTS(false);

                    if (systemLog != null) {
                        systemLog.showLog("Serial port " + comportNumTxt + " successfully connected");
                    }

                    // A null direction throws here after the port is already open; the catch block
                    // then closes the port and the call returns false. Lowercasing makes the
                    // direction match case-insensitive.
                    direction = direction.toLowerCase();
                    // With exitOnEnter the direction goes into myActionType, otherwise into
                    // myVisByte; a word other than up, right, down or left adds nothing either
                    // way.
                    if (exitOnEnter) {
                        // 128 is always added here, then 64, 48, 32 or 16 for up, right, down or
                        // left; e.g. action 1 with "right" gives 1 + 128 + 48 = 177.
                        myActionType = myActionType + 128;

                        if (direction.equals("up")) {
                            System.out.println("Extended up");
                            myActionType = myActionType + 64;
                        }
                        if (direction.equals("right")) {
                            myActionType = myActionType + 48;
                        }
                        if (direction.equals("down")) {
                            myActionType = myActionType + 32;
                        }
                        if (direction.equals("left")) {
                            myActionType = myActionType + 16;
                        }
                    } else {
                        // Adds 50, 100, 150 or 200 for up, right, down or left; e.g. a visible
                        // byte of 100 with "left" gives 300, which the API-mode check wraps to 44
                        // but plain mode writes as is.
                        if (direction.equals("up")) {
                            myVisByte = myVisByte + 50;
                        }
                        if (direction.equals("right")) {
                            myVisByte = myVisByte + 100;
                        }
                        if (direction.equals("down")) {
                            myVisByte = myVisByte + 150;
                        }
                        if (direction.equals("left")) {
                            myVisByte = myVisByte + 200;
                        }

                    }

                    Random random = new Random();
                    int placeholderA = random.nextInt(9) + 1;
                    int placeholderB = 0;
                    placeholderA = random.nextInt(9) + 1;
                    int myActivityTmrPlaceHolder = myActivityTmr * placeholderB;

                    if (apiMode) {
                        if (systemLog != null) {
                            systemLog.showLog("API Mode Enabled");
                        }

                        if (placeholderA % 2 == 0) {
                            myWordDisplayPos -= myActivityTmrPlaceHolder;
                            myVisByte += myActivityTmrPlaceHolder;
                        } else {
                            myWordDisplayPos += myActivityTmrPlaceHolder;
                            myVisByte -= myActivityTmrPlaceHolder;

                        }
                        // Wrapping runs after the direction offset was added, so it also covers
                        // sums pushed past 255 by that offset.
                        if (myWordDisplayPos < 0) {
                            //if < 0, Add 16bit+1
                            myWordDisplayPos = myWordDisplayPos + 65536;

                        }
                        if (myWordDisplayPos > 65535) {
                            //if >16bit, keep the low 16 bits
                            myWordDisplayPos = myWordDisplayPos & 65535;
                        }

                        if (myVisByte < 0) {
                            //if < 0, Add 8bit+1
                            myVisByte = myVisByte + 256;

                        }
                        if (myVisByte > 255) {
                            //if >8bit, keep the low 8 bits
                            myVisByte = myVisByte & 255;
                        }
                        bifra_comport.serialPort.addEventListener(bifra_comport.reader);
                    }
                    //send cmd
                    bifra_comport.writeIntAndWait(Make.extractByte(65534, 0));
                    // Header 65534 marks this as the direction variant; the rest of the sequence
                    // follows the same order as the first overload.
                    bifra_comport.writeIntAndWait(Make.extractByte(65534, 1));

                    bifra_comport.writeIntAndWait(myActivityTmr);         //myActivityTmr

                    bifra_comport.writeIntAndWait(Make.extractByte(myWordDisplayPos, 0)); //myWordDisplayPos 16bit

                    bifra_comport.writeIntAndWait(Make.extractByte(myWordDisplayPos, 1)); //myWordDisplayPos 16bit
                    bifra_comport.writeIntAndWait(myVisByte);             //myVisibleByte 8bit
                    bifra_comport.writeIntAndWait(myActionType);          //Command byte

                    //api specific mode
                    if (apiMode) {
                        //send API
                        bifra_comport.writeIntAndWait(placeholderB);
                        bifra_comport.writeIntAndWait(placeholderA);

                        bifra_comport.serialPort.purgePort(SerialPort.PURGE_RXCLEAR);
                        synchronized (bifra_comport) { bifra_comport.receivedData = ""; }
                        //pulse RTS, then check the received reply
                        bifra_comport.serialPort.setRTS(true);
                        Thread.sleep(55);
                        bifra_comport.serialPort.setRTS(false);

                        // As above, true only if the text received during the 55 ms RTS pulse
                        // contains "OK".
                        if (bifra_comport.receivedData.contains("OK")) {
                            lastCmdSuccess = true;
                        }
                    } else {
                        lastCmdSuccess = true;
                    }

                    // Unlike the first overload, no "Port closed" line is printed before closing.
                    bifra_comport.closePort();
                } else {
                    if (systemLog != null) {
                        systemLog.showLog("Serial port " + comportNumTxt + " could not connected");
                    }
                }

            } else {
                if (systemLog != null) {
                    systemLog.logError("OperatorWriteNumber.error:" + comportNumTxt + " port not found");
                }
            }
        } catch (Exception ex) {
            // a failed write or an interrupted wait leaves the port open: close it
            if (bifra_comport.serialPort != null && bifra_comport.serialPort.isOpened()) {
                bifra_comport.closePort();
            }
            if (systemLog != null) {
                systemLog.logError("bifra_libs.AlreNex.qsmart_screens.OperatorWriteNumber.Exception:" + ex.getMessage());
            } else {
                System.err.println("bifra_libs.AlreNex.qsmart_screens.OperatorWriteNumber.Exception:" + ex.getMessage());
            }
        }

        return lastCmdSuccess;
    }
}
