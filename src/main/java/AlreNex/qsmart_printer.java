/*
 * Drives a serial receipt printer in one of two command sets, chosen by ecsposMode: a native set
 * (PrinterCommands) and an ESC/POS emulation (ECSPOSCommands). The constructor opens the port
 * through bifra_comport and attaches a listener that decodes each incoming status byte into the
 * boolean status fields. requestStatus sends a status query and polls the volatile statusReceived
 * flag, which that listener sets; the getters and getStatusJson read the fields after this round
 * trip. printPicture turns an image into a thresholded BitSet and streams it as bit-image bands,
 * then feeds and cuts. Commands are written only while connected is true, except in printText.
 */
package AlreNex;

import WeltaTia.Convert;

import AldaTix.SystemLogText;

import com.google.gson.Gson;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Holds one open port, the selected command set and the last decoded printer status; instances
 * share only the static logger.
 */
public class qsmart_printer
{
    /**
     * Runs on the serial library's event thread and is the only writer of the status fields and of
     * statusReceived.
     */
    private class  SerialPortReader_Printer implements SerialPortEventListener
    {
        public void serialEvent(SerialPortEvent event)
        {
            if(event.isRXCHAR() && event.getEventValue() > 0)
            {
                try
                {
                    // Reads one byte per available count, so when several bytes arrive together
                    // each overwrites the fields and the last byte decides their values.
                    for(int i = 0; i < event.getEventValue(); i++)
                    {
                        byte detected = comPort.readBytes(1)[0];
                        // Set before decoding so that any byte, whatever its bits, ends the wait
                        // loop in requestStatus.
                        statusReceived = true;
                        // With the high bit clear, 0x40, 0x04, 0x02 and 0x08 map to the paper,
                        // sensor, cover and head flags; for example 0x42 sets paperError and
                        // thermalHeadCoverOpen and clears the others.
                        if ((detected & 0x80) == 0x00) // Recoverable error
                        {
                            paperError = (detected & 0x40) != 0x00;
                            paperDetectedOut = (detected & 0x04) != 0x00;
                            thermalHeadCoverOpen = (detected & 0x02) != 0x00;
                            autoCutterError = (detected & 0x80) != 0x00;
                            headTemperatureError = (detected & 0x8) != 0x00;
                        }
                        else if((detected & 0x80) != 0x00) // Unrecoverable error
                            paperEnd = (detected & 0x40) != 0x00;
                        // With the high bit set, 0x40 gives paperEnd and 0x10 paperNearEnd; for
                        // example 0xD0 sets both, while 0x80 alone clears both.
                        if((detected & 0x80) != 0x00) // Special error
                            paperNearEnd = (detected & 0x10) != 0x00;
                    }
                }
                catch (Exception ex)
                {
                }
            }
        }
    }
    /**
     * Byte sequences for the native command set; each constant's ints are narrowed to bytes once,
     * when the enum is initialised, and bifra_comport.writeCommand sends them.
     */
    enum PrinterCommands {
        lineFeed(0x0A),
        cursorJustify(0x0D),
        initialize(0x1B,0x40),
        selectFont(0x1B,0x20,0x64),
        partialCutFeed(0x1D,0x56,65,100), // Partial Cut and Feed
        fullCut(0x1D,0x56,0x00), // Full Cut
        bitImage(0x1B,0x2A,0x21),
        bitImageLowDensity(0x1B,0x2A,0x01),
        lineSpacing24(0x1B, 0x33, 24),
        printAndFeedLines(0x1B,0x64),
        transmitPaperStatus(0x1B,0x76),
        command(0x1B,0x2A),
        feedBack(0x1B,0x0A),
        transmitPeripheralStatus(0x1E,0x47,0x31), // Transmit peripheral device status
        printBufferStart(0x1F,0x11,0x02,0x04),
        printBufferEnd(0x1F,0x11,0x02,0x05),
        selectHighDensity(0x1F,0x11,0x46),
        selectLowDensity(0x1F,0x11,0x45);
        /**
         * Holds only the fixed prefix; commands that take a parameter, such as printAndFeedLines
         * or the bit-image commands, get their argument bytes written separately after it.
         */
        final byte[] bytes;
        PrinterCommands(int byte1, int byte2, int byte3, int byte4) {
            bytes = new byte[] {(byte) byte1, (byte) byte2, (byte) byte3, (byte) byte4};
        }
        PrinterCommands(int byte1, int byte2, int byte3) {
            bytes = new byte[] {(byte) byte1, (byte) byte2, (byte) byte3};
        }
        PrinterCommands(int byte1, int byte2) {
            bytes = new byte[] {(byte) byte1, (byte) byte2};
        }
        PrinterCommands(int byte1) {
            bytes = new byte[] {(byte) byte1};
        }
    }
    /**
     * Byte sequences for ESC/POS emulation; it has no buffering or density-select commands, so
     * printPicture skips those steps in this mode.
     */
    enum ECSPOSCommands {
        lineFeed(0x0A),
        cursorJustify(0x0D),
        newLine(0x0D,0x0A),
        initialize(0x1B,0x40),
        fullCut(0x1D,0x56,0x00),
        partialCut(0x1D,0x56,0x42,0x00),
        printBitmapLowDensity(0x1B,0x2A,0x01),
        printBitmap(0x1B,0x2A,0x21),
        lineSpacing24(0x1B, 0x33, 24),
        paperStatus(0x1B,0x76);
        final byte[] bytes;
        ECSPOSCommands(int byte1, int byte2, int byte3, int byte4) {
            bytes = new byte[] {(byte) byte1, (byte) byte2, (byte) byte3, (byte) byte4};
        }
        ECSPOSCommands(int byte1, int byte2, int byte3) {
            bytes = new byte[] {(byte) byte1, (byte) byte2, (byte) byte3};
        }
        ECSPOSCommands(int byte1, int byte2) {
            bytes = new byte[] {(byte) byte1, (byte) byte2};
        }
        ECSPOSCommands(int byte1) {
            bytes = new byte[] {(byte) byte1};
        }
    }
    /**
     * Status flags decoded by the listener; they start false and keep their last decoded value
     * when a later status request gets no reply.
     */
    boolean paperDetectedOut = false;
    boolean paperError = false;
    boolean autoCutterError = false;
    boolean headTemperatureError = false;
    boolean paperEnd = false;
    boolean thermalHeadCoverOpen = false;
    boolean paperNearEnd = false;
    boolean cutPaper = false;
    /**
     * Volatile because the listener thread sets it while requestStatus reads it from the calling
     * thread in its polling loop.
     */
    volatile boolean statusReceived;

    /**
     * False by default, selecting the native command set; callers set it to true before printing
     * to switch every method to ESC/POS commands.
     */
    public boolean ecsposMode = false;

    /**
     * Becomes null after disconnect.
     */
    public bifra_comport comPort;
    public boolean connected = false;
    /**
     * Static, so one logger serves every printer instance; when it is null most messages are
     * dropped and a few go to System.err instead.
     */
    public static SystemLogText logText = null;
    public static void setLogText(SystemLogText instance)
    {
        logText = instance;
    }
    /**
     * Never throws: if the port fails to open or an exception occurs, the failure is logged and
     * connected stays false, so the guarded methods later send nothing.
     */
    public qsmart_printer(String portName, int baudRate)
    {
    	try
        {
    		comPort = new bifra_comport();
    		if (comPort.openPort(portName,baudRate, false))
    		{
                // Discards bytes already waiting in the receive buffer before the listener is
                // attached, so they are not decoded as status.
                comPort.serialPort.purgePort(SerialPort.PURGE_RXCLEAR);
                comPort.serialPort.addEventListener(new SerialPortReader_Printer());
                // Enables RTS/CTS hardware flow control in both directions, letting the printer
                // pause long bitmap transfers.
                comPort.serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);
                connected = true;
                if (logText != null)
                    logText.logInfo("Connected to printer");
    		}
            else
            {
                if (logText != null)
                    logText.logError("qsmart_printer.error:Printer port could not open");
            }
        }
    	catch (Exception ex)
        {
            if (logText != null)
                logText.logError("qsmart_printer.exception:" + ex.getMessage());
            System.err.println("qsmart_printer.exception:" + ex.getMessage());

        }
    }

    /**
     * Returns true only if a connection was open; a second call returns false and does nothing.
     */
    public boolean disconnect()
    {
        boolean retval = false;
        if(connected)
        {
            if(logText != null) logText.logInfo("Disconnecting from printer");
            comPort.closePort();
            connected = false;
            comPort = null;
            retval = true;
            if(logText != null) logText.logInfo("Disconnected from printer");
        }

        return retval;
    }

    /**
     * Each getter sends a fresh status request and ignores whether it succeeded, so after a
     * timeout it returns the earlier value or the initial false.
     */
    public boolean getPaperEnd()
    {
        requestStatus();
        return paperEnd;
    }

    public boolean getPaperNearEnd()
    {
        requestStatus();
        return paperNearEnd;
    }

    public boolean getPaperDetectedOut()
    {
        requestStatus();
        return paperDetectedOut;
    }

    public boolean getThermalHeadCoverOpen()
    {
        requestStatus();
        return thermalHeadCoverOpen;
    }

    public boolean getAutoCutterError()
    {
        requestStatus();
        return autoCutterError;
    }

    public boolean getHeadTemperatureError()
    {
        requestStatus();
        return headTemperatureError;
    }

    /**
     * Returns a JSON object whose values are the strings "true" or "false", for example
     * {"paper_end":"false",...}; HashMap gives no fixed key order.
     */
    public String getStatusJson()
    {
        String retval = "";
        if(logText != null) logText.logInfo("Printer status information request");
        if(requestStatus())
        {
            if(logText != null) logText.logInfo("Printer status information collected");
            Gson gson = new Gson();
            Map<String, String> statuses = new HashMap<String, String>();
            statuses.put("paper_end", String.valueOf(this.paperEnd));
            statuses.put("paper_near_end", String.valueOf(this.paperNearEnd));
            statuses.put("paper_error", String.valueOf(this.paperError));
            statuses.put("paper_detected_out", String.valueOf(this.paperDetectedOut));
            statuses.put("thermal_head_cover_open", String.valueOf(this.thermalHeadCoverOpen));
            statuses.put("auto_cutter_error", String.valueOf(this.autoCutterError));
            statuses.put("head_temperature_error", String.valueOf(this.headTemperatureError));
            retval = gson.toJson(statuses);
        }
        else
        {
            if(logText != null) logText.logInfo("Printer status information could not collected");
            // This error text is not JSON, so callers must check for it before parsing.
            retval = "Error:Printer status could not collected";
        }

        return retval;
    }

    /**
     * In native mode it only sends initialize followed by selectFont; in ESC/POS mode it just
     * logs.
     */
    public void printConfiguration()
    {
        if(connected)
        {
            if(ecsposMode)
            {
                if(logText != null) logText.logInfo("Configuration printing does not supported in ECSPOS Printer");
            }
            else
            {
                comPort.writeCommand(PrinterCommands.initialize);
                comPort.writeCommand(PrinterCommands.selectFont);
            }
        }
        else
        {
            if(logText != null) logText.logInfo("Printer is not connected, transmission ignored");
            else System.err.println("Printer is not connected, transmission ignored");
        }
    }

    /**
     * ESC/POS mode sends the text, CR LF and a full cut; native mode sends initialize, the text
     * and a full cut; failures are logged, not thrown.
     */
    public void printText(String text)
    {
        try
        {
            if(logText != null) logText.logInfo("Printing");
            if(ecsposMode)
            {
                if(logText != null) logText.logInfo("ECSPOS Emulation");
                comPort.writeString(text);
                comPort.writeCommand(ECSPOSCommands.newLine);
                comPort.writeCommand(ECSPOSCommands.fullCut);
            }
            else
            {
                comPort.writeCommand(PrinterCommands.initialize);
                comPort.writeString(text);
                comPort.writeCommand(PrinterCommands.fullCut);
            }
        }
        catch (Exception ex)
        {
            if(logText != null) logText.logError("np_printer.print_text, Error:" + ex.getMessage());
        }
    }

    /**
     * A missing file is only logged; read and print errors are logged to both System.err and the
     * logger.
     */
    public void printFile(String filePath, boolean print_buffer, boolean low_density, boolean cut_paper, boolean rotate180)
    {
        try
        {
            File file = new File(filePath);
            if(file.exists())
            {
                // ImageIO picks a reader by the file's content, so any format with a registered
                // reader can be printed.
                printPicture(ImageIO.read(file), print_buffer, low_density, cut_paper, rotate180);
            }
            else
            {
                if(logText != null)
                    logText.logInfo("qsmart_printer.print_file.error: File not found (" + filePath + ")");
                else
                    System.err.println("qsmart_printer.print_file.error: File not found");
            }
        }
        catch (Exception ex)
        {
            System.err.println("qsmart_printer.print_file.exception:" + ex.getMessage());
            if(logText != null) logText.logError("qsmart_printer.print_file.exception:" + ex.getMessage());
        }
    }

    /**
     * Sends initialize, density and buffer settings, then the bitmap in horizontal bands, then
     * feed lines and a cut; when print_buffer is set in native mode, printBufferEnd follows the
     * cut.
     */
    public void printPicture(BufferedImage bufferedImage, boolean print_buffer, boolean low_density, boolean cut_paper, boolean rotate180)
    {
        try
        {
            if(connected)
            {
                if(ecsposMode) comPort.writeCommand(ECSPOSCommands.initialize);
                else comPort.writeCommand(PrinterCommands.initialize);

                // selectLowDensity and selectHighDensity are sent only in native mode, one for each
                // density.
                if(low_density)
                {
                    if(logText != null) logText.logInfo("Printing low density");
                    if(!ecsposMode) comPort.writeCommand(PrinterCommands.selectLowDensity);
                }
                else
                {
                    if(logText != null) logText.logInfo("Printing high density");
                    if(!ecsposMode) comPort.writeCommand(PrinterCommands.selectHighDensity);
                }

                if(print_buffer)
                {
                    if(logText != null) logText.logInfo("Print buffer is enabled");
                    if(!ecsposMode) comPort.writeCommand(PrinterCommands.printBufferStart);
                }

                // A line spacing of 24 dots makes each line feed advance exactly one high-density
                // band of 24 rows.
                if(ecsposMode) comPort.writeCommand(ECSPOSCommands.lineSpacing24);
                else comPort.writeCommand(PrinterCommands.lineSpacing24);

                if(rotate180)
                {
                    AffineTransform transform = new AffineTransform();
                    // Rotates about the image centre; filter with a null destination creates a new
                    // image, so the caller's image is not changed.
                    transform.rotate(Math.toRadians(180), bufferedImage.getWidth() / 2, bufferedImage.getHeight() / 2);
                    bufferedImage = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR).filter(bufferedImage, null);
                }

                // Height is cut to a third because low-density bands hold 8 rows but the paper
                // still advances 24 dots per band, so each row spans three dots; a 240-row image
                // becomes 80 rows.
                if(low_density) bufferedImage = Convert.resizeImage(bufferedImage, bufferedImage.getWidth(), bufferedImage.getHeight() / 3);

                int buffEnd = 0;

                int w = bufferedImage.getWidth();
                int h = bufferedImage.getHeight();

                int p = w * h;
                int n = 0;
                int color;
                int limit = 127;
                // Bit n stands for pixel (x, y) with n = y * w + x in row-major order; a set bit
                // means a printed dot.
                BitSet bitSet = new BitSet(p);

                Color _color;

                if(logText != null) logText.logInfo("Graphics Printing started, Graphic W:" + w + " H:" + h);
                try
                {
                    for(int y = 0; y < h; y++)
                    {
                        for(int x = 0; x < w; x++)
                        {
                            color = bufferedImage.getRGB(x, y);
                            _color = new Color(color);
                            // Weighted luminance below 127 prints a dot: pure red (255,0,0) gives
                            // 76 and prints, white gives 255 and stays blank.
                            if((int) (_color.getRed() * 0.30 + _color.getGreen() * 0.59 + _color.getBlue() * 0.11) < limit)
                            {
                                bitSet.set(n, true);
                            }
                            else
                            {
                                bitSet.set(n, false);
                            }
                            n++;
                        }
                    }

                    // buffEnd is the first image row of the current band; an image 100 rows high
                    // in high density gives bands starting at 0, 24, 48, 72 and 96, the last
                    // covering rows 96 to 119.
                    while(buffEnd < h)
                    {
                        if(low_density)
                        {
                            if(ecsposMode) comPort.writeCommand(ECSPOSCommands.printBitmapLowDensity);
                            else comPort.writeCommand(PrinterCommands.bitImageLowDensity);
                        }
                        else
                        {
                            if(ecsposMode) comPort.writeCommand(ECSPOSCommands.printBitmap);
                            else comPort.writeCommand(PrinterCommands.bitImage);
                        }
                        // nL nH: the band width in columns, nL + 256 * nH
                        comPort.serialPort.writeByte((byte) (w & 0xFF));
                        // For a width of 576 the two bytes are 0x40 and 0x02, since 0x02 * 256 +
                        // 0x40 = 576.
                        comPort.serialPort.writeByte((byte) ((w >> 8) & 0xFF));
                        for(int x = 0; x < w; x++)
                        {
                            if (low_density)
                            {
                                byte write_byte = 0x00;
                                for(int i = 0; i < 8; i++)
                                {
                                    boolean b = false;
                                    // buffEnd is a multiple of 8 here, so this is row buffEnd + i;
                                    // bit 7 holds the top row of the column's 8 dots.
                                    int write_number = (((buffEnd / 8) * 8 + i) * bufferedImage.getWidth()) + x;
                                    // BitSet.length() is one past the highest set bit, so rows
                                    // past the image bottom and trailing white pixels both read as
                                    // blank.
                                    if (write_number < bitSet.length()) b = bitSet.get(write_number);
                                    write_byte |= (b ? 1:0) << (7 - i);
                                }
                                comPort.serialPort.writeByte(write_byte);
                            }
                            else
                            {
                                for(int z = 0; z < 3; z++)
                                {
                                    byte write_byte = 0x00;
                                    for(int i = 0; i < 8; i++)
                                    {
                                        boolean b = false;
                                        // Byte z covers rows buffEnd + 8z to buffEnd + 8z + 7; for
                                        // buffEnd 24, z 1 and i 0 the row is 32 and the index is
                                        // 32 * w + x.
                                        int write_number = ((((buffEnd / 8) + z) * 8 + i)* bufferedImage.getWidth()) + x;

                                        if (write_number < bitSet.length()) b = bitSet.get(write_number);
                                        write_byte |= (b ? 1:0) << (7 - i);
                                    }
                                    comPort.serialPort.writeByte(write_byte);
                                }
                            }
                        }
                        if(logText != null) logText.logInfo("Buff.End:" + buffEnd);
                        // Steps by the band height, 8 rows in low density and 24 otherwise,
                        // matching the rows packed per column above.
                        if (low_density) buffEnd += 8; else buffEnd += 24;

                        // Each band ends with a line feed so the next bit-image command starts one
                        // band lower on the paper.
                        if(ecsposMode)
                        {
                            comPort.writeCommand(ECSPOSCommands.lineSpacing24);
                            comPort.writeCommand(ECSPOSCommands.lineFeed);
                        }
                        else
                        {
                            comPort.writeCommand(PrinterCommands.lineSpacing24);
                            comPort.writeCommand(PrinterCommands.lineFeed);
                        }
                    }
                    // After the last band, ESC/POS mode sends four plain line feeds, while native
                    // mode sends printAndFeedLines with the count 5 written through writeInt.
                    if(ecsposMode) comPort.writeCommand(ECSPOSCommands.lineSpacing24);
                    else comPort.writeCommand(PrinterCommands.lineSpacing24);
                    if(ecsposMode)
                    {
                        comPort.writeCommand(ECSPOSCommands.lineFeed);
                        comPort.writeCommand(ECSPOSCommands.lineFeed);
                        comPort.writeCommand(ECSPOSCommands.lineFeed);
                        comPort.writeCommand(ECSPOSCommands.lineFeed);
                    }
                    else
                    {
                        comPort.writeCommand(PrinterCommands.printAndFeedLines);
                        comPort.writeInt(0x05);
                    }
                    if(logText != null) logText.logInfo("Graphics Printing completed");
                }
                catch(Exception ex)
                {
                    // Errors during the bitmap transfer are logged here, so the cut and buffer-end
                    // commands below are still sent.
                    if(logText != null) logText.logError("qsmart_printer.print_picture.exception:" + ex.getMessage());
                }

                // Either the cutPaper field or the cut_paper argument selects a full cut;
                // otherwise a partial cut is sent, with a feed in native mode.
                if (cutPaper)
                {
                    if(ecsposMode) comPort.writeCommand(ECSPOSCommands.fullCut);
                    else comPort.writeCommand(PrinterCommands.fullCut);
                }
                else if (cut_paper)
                {
                    if(ecsposMode) comPort.writeCommand(ECSPOSCommands.fullCut);
                    else comPort.writeCommand(PrinterCommands.fullCut);
                }
                else
                {
                    if(ecsposMode) comPort.writeCommand(ECSPOSCommands.partialCut);
                    else comPort.writeCommand(PrinterCommands.partialCutFeed);
                }

                // In native mode this closes the buffering opened by printBufferStart above, and it is
                // sent after the cut.
                if(print_buffer)
                {
                    if(logText != null) logText.logInfo("Print buffer, finish buffering");
                    if(!ecsposMode) comPort.writeCommand(PrinterCommands.printBufferEnd);
                }

                /* post operations */

                if (cutPaper && !ecsposMode)
                {
                    // Only when the cutPaper field is set in native mode: feeds 0x10 lines, then
                    // sends feedBack twice with the value 0xfa.
                    comPort.writeCommand(PrinterCommands.printAndFeedLines);
                    comPort.writeInt(0x10);
                    comPort.writeCommand(PrinterCommands.feedBack);
                    comPort.writeInt(0xfa);
                    comPort.writeCommand(PrinterCommands.feedBack);
                    comPort.writeInt(0xfa);
                }
            }
            else
            {
                if(logText != null) logText.logInfo("Printer is not connected, transmission ignored");
            }
        }
        catch (Exception ex)
        {
            if(logText != null) logText.logError("qsmart_printer.print_picture.exception:" + ex.getMessage());
        }
    }

    /**
     * Returns true only when at least one byte arrived after the query was sent; when not
     * connected it sends nothing and returns false.
     */
    public boolean requestStatus()
    {
        boolean retval = false;
        int timeoutCtr;
        if(connected)
        {
            // Cleared before the query is written so that only a byte arriving from here on counts
            // as a reply.
            statusReceived = false;
            if(logText != null) logText.logInfo("Printer status information is updating");
            if(ecsposMode)
            {
                if(logText != null) logText.logInfo("Printer is ECSPOS printer");
                comPort.writeCommand(ECSPOSCommands.initialize);
                comPort.writeCommand(ECSPOSCommands.paperStatus);
            }
            else
            {
                if(logText != null) logText.logInfo("Printer is Nippon printer");
                comPort.writeCommand(PrinterCommands.initialize);
                comPort.writeCommand(PrinterCommands.transmitPaperStatus);
            }
            if(logText != null) logText.logInfo("Printer initialized, waiting status info");
            timeoutCtr = 0;
            // Polls in 10 ms steps: the counter reaches 101 after 100 sleeps, so the wait lasts
            // about one second; an interrupted sleep is ignored and the wait continues.
            while(!statusReceived)
            {
                timeoutCtr++;
                if(timeoutCtr > 100) break;
                try
                {
                    Thread.sleep(10);
                }
                catch (Exception e) {}
            }
            if(statusReceived)
            {
                if(logText != null) logText.logInfo("Printer status is updated");
                retval = true;
            }
            else
            {
                if(logText != null) logText.logInfo("Printer status is not updated");
                retval = false;
            }
        }
        return retval;
    }
}
