/*
 * Selector codes that getRamInfo matches to choose which raw byte count to return.
 */
package TorlaRex;

public class Monitoring$RamItems {
    public static int RAM_TOTAL = 1;
    public static int RAM_AVAILABLE = 2;
    public static int RAM_SWAP_TOTAL = 3;
    public static int RAM_SWAP_USED = 4;
}
