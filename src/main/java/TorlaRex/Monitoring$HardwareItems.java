/*
 * Selector codes that getHardwareInfo matches to read system, firmware or baseboard fields. An
 * item code that matches none of them makes getHardwareInfo return an empty string.
 */
package TorlaRex;

public class Monitoring$HardwareItems {
    public static int SYSTEM_MANUFACTURER = 1;
    public static int SYSTEM_MODEL = 2;
    public static int SYSTEM_SERIAL_NUMBER = 3;
    public static int FIRMWARE_NAME = 4;
    public static int FIRMWARE_VERSION = 5;
    public static int FIRMWARE_MANUFACTURER = 6;
    public static int FIRMWARE_RELEASE_DATE = 7;
    public static int FIRMWARE_DESCRIPTION = 8;
    public static int BASEBOARD_MANUFACTURER = 9;
    public static int BASEBOARD_MODEL = 10;
    public static int BASEBOARD_SERIAL_NUMBER = 11;
    public static int BASEBOARD_VERSION = 12;
}
