/*
 * Selector codes that getDiskInfo matches to choose which disk string to return.
 */
package TorlaRex;

public class Monitoring$DisksItems {
    public static int DISK_SERIAL = 1;
    public static int DISK_MODEL = 2;
    public static int DISK_NAME = 3;
}
