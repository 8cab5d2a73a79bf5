package AlreNex;

/**
 * Each array is one command as unsigned byte values. They are kept as ints so values above 127,
 * such as 192, need no negative literals.
 */
public class qsmart_printer$ECSPOSCommands {
    public static final int[] initialize;
    public static int[] lineFeed;
    public static int[] paperStatus;
    public static int[] newLine;
    public static int[] partialCut;
    public static int[] fullCut;
    public static int[] codePage;
    public static int[] printBitmap;
    public static int[] printBitmapLowDensity;
    public static int[] lineSpacing24;
    public static int[] lineSpacing30;


    static {
        initialize = new int[]{27, 64};
        lineFeed = new int[]{10};
        paperStatus = new int[]{27, 118};
        newLine = new int[]{10};
        partialCut = new int[]{27, 109};
        fullCut = new int[]{27, 105};
        codePage = new int[]{28, 192, 52};
        // Bit-image width is nL + 256*nH = 136 + 256 = 392 dots.
        printBitmap = new int[]{27, 42, 33, 136, 1};
        printBitmapLowDensity = new int[]{27, 42, 1, 136, 1};
        lineSpacing24 = new int[]{27, 51, 24};
        lineSpacing30 = new int[]{27, 51, 30};
    }
}
