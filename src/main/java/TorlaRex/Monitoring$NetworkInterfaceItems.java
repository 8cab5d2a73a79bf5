/*
 * Selector codes that getNetworkInterfaceInfo matches to pick which field of one interface to
 * return.
 */
package TorlaRex;

public class Monitoring$NetworkInterfaceItems {
    public static int NIC_DISPLAY_NAME = 1;
    public static int NIC_MAC_ADDRESS = 2;
    public static int NIC_NAME = 3;
    public static int NIC_IPV4 = 4;
    public static int NIC_IPV6 = 5;
    public static int NIC_SPEED = 6;
}
