/*
 * Integer selector codes that getCpuInfo compares against its argument to pick one CPU fact. Each
 * code must stay distinct, because every matching branch assigns the result.
 */
package TorlaRex;

public class Monitoring$CPUItems {
    public static int CPU_FAMILY = 1;
    public static int CPU_IDENTIFIER = 2;
    public static int CPU_MODEL = 3;
    public static int CPU_NAME = 4;
    public static int CPU_PROCESSOR_ID = 5;
    public static int CPU_STEPPING = 6;
    public static int CPU_VENDOR = 7;
    public static int CPU_PHYSICAL_COUNT = 8;
    public static int CPU_LOGICAL_COUNT = 11;
    public static int CPU_TEMPERATURE = 9;
    public static int CPU_VOLTAGE = 10;
    public static int CPU_FAN_SPEED = 12;
}
