/*
 * Compares Monitoring's readings with the same values read straight from OSHI or java.net. Item
 * codes come from the Monitoring$ item classes, and 99 is passed as an item code expected to be
 * unknown. Unknown items and out-of-range indexes fall back to an empty string or zero. The device
 * JSON is parsed with Gson and checked part by part, for its unit and for maximum values derived
 * from the same getters.
 */
package TorlaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;

class MonitoringTest {

    @Test
    void cpuItemsEachGiveTheirOwnValue() {
        // A separate OSHI instance supplies the reference values.
        CentralProcessor cpu = new SystemInfo().getHardware().getProcessor();
        assertEquals(cpu.getVendor(), Monitoring.getCpuInfo(Monitoring$CPUItems.CPU_VENDOR));
        assertEquals(cpu.getName(), Monitoring.getCpuInfo(Monitoring$CPUItems.CPU_NAME));
        assertEquals(cpu.getFamily(), Monitoring.getCpuInfo(Monitoring$CPUItems.CPU_FAMILY));
        assertEquals(cpu.getModel(), Monitoring.getCpuInfo(Monitoring$CPUItems.CPU_MODEL));
        assertEquals(cpu.getStepping(), Monitoring.getCpuInfo(Monitoring$CPUItems.CPU_STEPPING));
        assertEquals(cpu.getIdentifier(), Monitoring.getCpuInfo(Monitoring$CPUItems.CPU_IDENTIFIER));
        assertEquals(cpu.getProcessorID(), Monitoring.getCpuInfo(Monitoring$CPUItems.CPU_PROCESSOR_ID));
        // Processor counts come back as text, so the expected number is turned into a string.
        assertEquals("" + cpu.getPhysicalProcessorCount(), Monitoring.getCpuInfo(Monitoring$CPUItems.CPU_PHYSICAL_COUNT));
        assertEquals("" + cpu.getLogicalProcessorCount(), Monitoring.getCpuInfo(Monitoring$CPUItems.CPU_LOGICAL_COUNT));
        // Voltage and temperature are decimal text, possibly in exponent form such as 1.0E-4.
        assertTrue(Monitoring.getCpuInfo(Monitoring$CPUItems.CPU_VOLTAGE).matches("-?\\d+\\.\\d+(E-?\\d+)?"));
        assertTrue(Monitoring.getCpuInfo(Monitoring$CPUItems.CPU_TEMPERATURE).matches("-?\\d+\\.\\d+(E-?\\d+)?"));
        // the fan speed is a whole number, or nothing without fan sensors
        assertTrue(Monitoring.getCpuInfo(Monitoring$CPUItems.CPU_FAN_SPEED).matches("\\d*"));
        assertEquals("", Monitoring.getCpuInfo(99));
    }

    @Test
    void memoryDisksAndInterfaces() {
        long total = Monitoring.getRamInfo(Monitoring$RamItems.RAM_TOTAL);
        assertTrue(total > 0);
        // Available memory and used swap can never exceed their totals.
        assertTrue(Monitoring.getRamInfo(Monitoring$RamItems.RAM_AVAILABLE) <= total);
        assertTrue(Monitoring.getRamInfo(Monitoring$RamItems.RAM_SWAP_USED) <= Monitoring.getRamInfo(Monitoring$RamItems.RAM_SWAP_TOTAL));
        assertEquals(0, Monitoring.getRamInfo(99));
        assertTrue(Monitoring.getFreeDiskSpace() > 0);
        assertTrue(Monitoring.getFreeDiskSpace() <= Monitoring.getTotalDiskSpace());
        int disks = Monitoring.getDiskCount();
        for (int i = 0; i < disks; i++) {
            assertTrue(Monitoring.getDiskSize(i) >= 0);
            assertFalse(Monitoring.getDiskInfo(i, Monitoring$DisksItems.DISK_NAME).isEmpty());
        }
        // Index disks is one past the last disk, giving 0 for size and an empty model.
        assertEquals(0, Monitoring.getDiskSize(disks));
        assertEquals("", Monitoring.getDiskInfo(disks, Monitoring$DisksItems.DISK_MODEL));

        int nics = Monitoring.getNetworkInterfaceCount();
        // Both ways of counting network interfaces must agree.
        assertEquals(nics, Monitoring.getNetworkInterfaceNumber());
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < nics; i++) names.add(Monitoring.getNetworkInterfaceInfo(i, Monitoring$NetworkInterfaceItems.NIC_NAME));
        // Each non-virtual interface Java sees must appear among Monitoring's names, with the same
        // MAC in Network's format.
        for (java.net.NetworkInterface nic : Network.getNetworkInterfaces()) {
            if (nic.isVirtual()) continue;
            int i = names.indexOf(nic.getName());
            assertTrue(i >= 0, nic.getName() + " in " + names);
            assertEquals(Network.formatMacAddress(Network.getMacAddress(nic)),
                    Monitoring.getNetworkInterfaceInfo(i, Monitoring$NetworkInterfaceItems.NIC_MAC_ADDRESS));
        }
        assertEquals("", Monitoring.getNetworkInterfaceInfo(nics, Monitoring$NetworkInterfaceItems.NIC_NAME));
    }

    @Test
    void systemAndOperatingSystem() throws Exception {
        // Item codes 1 to 12 each give some text, never null.
        for (int item = 1; item <= 12; item++) assertTrue(Monitoring.getHardwareInfo(item) != null);
        assertEquals("", Monitoring.getHardwareInfo(99));
        assertFalse(Monitoring.getOsFamily().isEmpty());
        assertFalse(Monitoring.getOsVersion().isEmpty());
        assertFalse(Monitoring.getOsManufacturer().isEmpty());
        assertEquals(java.net.InetAddress.getLocalHost().getHostName(), Monitoring.getHostName2());
        assertTrue(Monitoring.getDomainName2() != null);
        assertTrue(Monitoring.getDefaultGateway() != null);
    }

    @Test
    void deviceInfoJsonHasEachPartWithItsUnit() {
        Map<?, ?> json = new Gson().fromJson(Monitoring.collectDeviceInfoJson(), Map.class);
        Map<?, ?> hdd = (Map<?, ?>) json.get("hdd");
        assertEquals("GB", hdd.get("unit"));
        // Shifting by 30 turns bytes into whole GB, so 64424509440 bytes gives 60. The JSON
        // carries these numbers as strings.
        assertEquals("" + (Monitoring.getTotalDiskSpace() >> 30), hdd.get("max"));
        assertTrue(Integer.parseInt((String) hdd.get("current")) <= Integer.parseInt((String) hdd.get("max")));
        Map<?, ?> ram = (Map<?, ?>) json.get("ram");
        // Shifting by 20 turns bytes into MB, so 8589934592 bytes gives 8192.
        assertEquals("" + (Monitoring.getRamInfo(Monitoring$RamItems.RAM_TOTAL) >> 20), ram.get("max"));
        assertEquals("MB", ram.get("unit"));
        assertEquals("%", ((Map<?, ?>) json.get("cpu")).get("unit"));
        assertEquals("&deg;C", ((Map<?, ?>) json.get("cpu_temp")).get("unit"));
        Map<?, ?> ports = (Map<?, ?>) json.get("comports");
        int count = Integer.parseInt((String) ports.get("count"));
        List<String> listed = new ArrayList<String>();
        // Ports are listed under port0, port1 and so on, up to count-1.
        for (int i = 0; i < count; i++) listed.add((String) ports.get("port" + i));
        // Expects the serial port /dev/ttyUSB40 among those listed, so the machine running this
        // needs that device.
        assertTrue(listed.contains("/dev/ttyUSB40"), listed.toString());
    }
}
