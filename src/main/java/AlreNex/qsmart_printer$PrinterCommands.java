package AlreNex;

/**
 * Same layout as the ESC/POS arrays: 27 is ESC, 28 FS, 29 GS. Arrays are shared, not copied, so
 * writing into one alters that command for every later sender.
 */
public class qsmart_printer$PrinterCommands {
    public static int[] initialize = new int[]{27, 64};
    public static int[] lineFeed = new int[]{10};
    public static int[] gsSettingA = new int[]{29, 71, 32};
    public static int[] gsSettingB = new int[]{29, 71, 33};
    /**
     * Position is nL + 256*nH, so 0, 0 moves to the start of the line.
     */
    public static int[] setAbsolutePosition = new int[]{27, 36, 0, 0};
    public static int[] selectPrintMode = new int[]{27, 33, 0};
    public static int[] underlineOff = new int[]{27, 45, 0};
    public static int[] underlineOn = new int[]{27, 45, 1};
    public static int[] underlineThick = new int[]{27, 45, 2};
    public static int[] alignCenter = new int[]{27, 97, 1};
    public static int[] alignLeft = new int[]{27, 97, 0};
    public static int[] alignRight = new int[]{27, 97, 2};
    public static int[] panelControl = new int[]{27, 99, 51, 0, 0};
    public static int[] nullByte = new int[]{0};
    public static int[] paperSensorSelect = new int[]{27, 99, 48, 2};
    public static int[] fullCutAlt = new int[]{27, 105};
    public static int[] partialCutFeed = new int[]{27, 109};
    public static int[] partialCutNoFeed = new int[]{27, 110};
    public static int[] selectCodeTable = new int[]{27, 116, 6};
    /**
     * Width is 136 + 256*1 = 392 dots. An m of 33 here and 1 below selects 24-dot and 8-dot bands.
     */
    public static int[] bitImage = new int[]{27, 42, 33, 136, 1};
    public static int[] bitImageLowDensity = new int[]{27, 42, 1, 136, 1};
    public static int[] lineSpacing8 = new int[]{27, 51, 8};
    /**
     * Line spacing equal to the 24-dot band height lets bitmap rows print without gaps.
     */
    public static int[] lineSpacing24 = new int[]{27, 51, 24};
    public static int[] lineSpacing30 = new int[]{27, 51, 30};
    public static int[] transmitPaperStatus = new int[]{27, 118};
    public static int[] transmitPrinterStatus = new int[]{29, 118, 0};
    public static int[] selectFont = new int[]{29, 77, 0};
    public static int[] printerId = new int[]{29, 126};
    public static int[] printerIdType = new int[]{29, 126, 65};
    public static int[] printerIdFlags = new int[]{29, 126, 100};
    public static int[] printerIdName = new int[]{29, 77, 1, 0, 96};
    public static int[] printerIdShort = new int[]{29, 77, 1};
    public static int[] printAndFeedLines = new int[]{27, 100};
    public static int[] feedBack = new int[]{27, 66};
    public static int[] feedBack20 = new int[]{27, 66, 20};
    public static int[] feedBack50 = new int[]{27, 66, 50};
    public static int[] feedBack75 = new int[]{27, 66, 75};
    public static int[] feedBack100 = new int[]{27, 66, 100};
    public static int[] feedBack150 = new int[]{27, 66, 150};
    public static int[] feedBack200 = new int[]{27, 66, 200};
    public static int[] dc1 = new int[]{17};
}
