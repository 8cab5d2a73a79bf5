/*
 * Gathers host hardware and OS facts through OSHI and temp-file partition sizes, and reports them
 * to SOAP web services built with ksoap2. collectDeviceInfoJson folds CPU load, RAM, disk, CPU
 * temperature and COM-port readings into one Gson JSON string. sendDeviceInfo posts that string
 * together with the first interface's MAC address, while sendEventLogAuthenticated and
 * sendEventLog post a single event record. Each getter builds a fresh SystemInfo and picks one
 * value by comparing an item code from the Monitoring$ selector classes. Most getters catch every
 * exception and return an empty string or zero, usually after printing to stderr, while the OS and
 * network-parameter getters let exceptions through; the class keeps no state between calls.
 */
package TorlaRex;

import AlreNex.bifra_comport;

import com.google.gson.Gson;

import java.io.File;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import oshi.SystemInfo;
import oshi.hardware.HWDiskStore;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.hardware.NetworkIF;
import oshi.software.os.OperatingSystem;

public class Monitoring
{
	/**
	 * Builds five sections keyed cpu, ram, hdd, cpu_temp and comports, each a string map holding
	 * max/min/current/unit (or count/portN for COM ports). Any exception skips the toJson call, so
	 * callers get "" rather than partial JSON.
	 */
	public static String collectDeviceInfoJson() 
	{
		String json_string = "";

		try
		{			
			SystemInfo system_info = new SystemInfo();
			HardwareAbstractionLayer hardware = system_info.getHardware();		
			int total_hdd = 0;
			int used_hdd = 0;
			int total_ram = 0;
			int used_ram = 0;
			String cpu_temperature = "";
			
			Gson output = new Gson();

			/**************************************************************/
			/************************** CPU INFOS *************************/
			/**************************************************************/
			Map<String, String> cpu_infos = new HashMap<String, String>();
			cpu_infos.put("max", "100");
			cpu_infos.put("min", "0");
			// getSystemCpuLoad gives a fraction of 1, and the int cast truncates, so 0.237 becomes
			// 23.7 and then "23".
			cpu_infos.put("current", Integer.toString((int)(hardware.getProcessor().getSystemCpuLoad() * 100.0)));
			cpu_infos.put("unit", "%");

			/**************************************************************/
			/************************* RAM INFOS **************************/
			/**************************************************************/
			//potential precision lost; long -> int
			total_ram = (int)((hardware.getMemory().getTotal() / 1024L / 1024L));
			// Used memory is total minus available in the same MiB scale: 8589934592 total and
			// 4294967296 available bytes give max "8192" and current "4096".
			used_ram = (int)((hardware.getMemory().getTotal() - hardware.getMemory().getAvailable()) / 1024L / 1024L);
			
			Map<String, String> ram_infos = new HashMap<String, String>();
			ram_infos.put("max", Integer.toString(total_ram));
			ram_infos.put("min", "0");
			ram_infos.put("current", Integer.toString(used_ram));
			ram_infos.put("unit", "MB");		
	
			/**************************************************************/			
			/************************* HDD INFOS **************************/
			/**************************************************************/			
			total_hdd = (int)(getTotalDiskSpace() / 1024L / 1024L / 1024L);
			// Each disk-space call creates and deletes its own temp file, so this line and the one
			// above make three. Sizes are for the temp-directory partition, and integer division
			// drops fractions, so 536870912000 bytes give 500.
			used_hdd = (int)((getTotalDiskSpace() - getFreeDiskSpace()) / 1024L / 1024L / 1024L);	
			
			Map<String, String> hdd_infos = new HashMap<String, String>();
			hdd_infos.put("max", Integer.toString(total_hdd));
			hdd_infos.put("min", "0");
			hdd_infos.put("current", Integer.toString(used_hdd));
			hdd_infos.put("unit", "GB");  
			
			/**************************************************************/						
			/********************** CPU TEMPERATURE ***********************/
			/**************************************************************/						
			Map<String, String> cpu_temperature_infos = new HashMap<String, String>();
			// getCpuInfo returns the sensor reading via Double.toString, e.g. "45.0", or "" if the
			// read throws. The 0 to 120 range is fixed here, not read from hardware.
			cpu_temperature = getCpuInfo(Monitoring$CPUItems.CPU_TEMPERATURE);
			cpu_temperature_infos.put("max", "120");
			cpu_temperature_infos.put("min", "0");
			cpu_temperature_infos.put("current", cpu_temperature);
			// "&deg;" is the HTML entity for the degree sign, so the unit shows as °C only where
			// the text is rendered as HTML.
			cpu_temperature_infos.put("unit", "&deg;C");
			
			/**************************************************************/						
			/************************** COM PORTS *************************/
			/**************************************************************/						
			Map<String, String> comport_infos = new HashMap<String, String>();
			String[] comports = bifra_comport.listPorts();
			
			// The count entry tells readers to look for keys port0 through port(count-1); two
			// ports give count "2", port0 and port1.
			comport_infos.put("count", String.valueOf(comports.length));

			for(int i = 0; i < comports.length; i++)
				comport_infos.put("port" + i, comports[i]);
			
			/**************************************************************/			
			/***************************** JSON ***************************/
			/**************************************************************/	
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("cpu", cpu_infos);
			data.put("ram", ram_infos);
			data.put("hdd", hdd_infos);
			data.put("cpu_temp", cpu_temperature_infos);
			data.put("comports", comport_infos);			
			
			// Gson writes the nested maps as JSON objects whose values are all strings, numbers
			// included, e.g. {"cpu":{"max":"100","min":"0","current":"23","unit":"%"},...}. Key
			// order follows HashMap iteration and is not fixed.
			json_string = output.toJson(data);
		}
		catch(Exception e)
		{
			// Only the message reaches stderr; the empty string returned is the caller's only sign
			// of failure.
			System.err.println("CollectDeviceInfoJson::Exception::" + e.getLocalizedMessage());
		}
		
		return json_string;
	}
		
	/*********************************************** Utilities ***********************************************/
    public static boolean sendEventLogAuthenticated(String username, String password, String serviceUrl, String methodName, String namespace, String soapAction, String log_level, String clientId, String uuid, String message, String code)
	{  
		// Sends one event with properties group, uuid, event_code, event_level and event_message,
		// plus credentials. Nothing here catches exceptions, so anything thrown by
		// Webservice_Authentication or isSucceeded reaches the caller, such as
		// Monitoring$RemoteLogger.sendLog.
		boolean result = false;	
		SoapObject request = new SoapObject(namespace, methodName);

		request.addProperty("group", clientId);
		request.addProperty("uuid", uuid);	
		request.addProperty("event_code", code);
		request.addProperty("event_level", log_level);	
		request.addProperty("event_message", message);

		// The boolean returned is whatever isSucceeded reports for this request.
		Webservice_Authentication webservice = new Webservice_Authentication(username, password, request, serviceUrl, soapAction);
		result = webservice.isSucceeded();			
		
        return result;
    }		
	
    public static boolean sendEventLog(String serviceUrl, String methodName, String namespace, String soapAction, String log_level, String clientId, String uuid, String message, String code)
	{  
		// Sends the same five properties as the authenticated variant but without credentials.
		// Success is read from Webservice.isCompleted, and exceptions again propagate to the
		// caller.
		boolean result = false;	
		SoapObject request = new SoapObject(namespace, methodName);

		request.addProperty("group", clientId);
		request.addProperty("uuid", uuid);	
		request.addProperty("event_code", code);
		request.addProperty("event_level", log_level);	
		request.addProperty("event_message", message);

		Webservice webservice = new Webservice(request, serviceUrl, soapAction);
		result = webservice.isCompleted();			
		
        return result;
    }		
	
    public static boolean sendDeviceInfo(String server_ip, String username, String password, String account_name, String client_id)
	{  
		// Stays false unless the web call reports success; any exception, including a
		// NullPointerException from a null server_ip, is printed and gives false.
		boolean result = false;

		try
		{
			String methodName = "device_info";

			if(!server_ip.endsWith("/"))
						server_ip += "/";
			
			// the credentials go over HTTPS unless the address names its scheme
			if(!server_ip.startsWith("http"))
						server_ip = "https://" + server_ip;
			
			String url = server_ip + "web_service/client_services.php";
			// The action text is "client_services#device_info", without the "urn:" prefix that the
			// namespace carries.
			String soapAction = "client_services#" + methodName;
			String namespace = "urn:client_services";
			String mac_address = "";
			// Only the first interface in the list from Network is used; with none, the MAC stays
			// "" and formatMacAddress is skipped.
			List interfaces = Network.getNetworkInterfaces();
			
			if(interfaces.size() > 0)
				mac_address = Network.getMacAddress((NetworkInterface) interfaces.get(0));
			
			if(!mac_address.equals(""))
				mac_address = Network.formatMacAddress(mac_address);
			
			// collectDeviceInfoJson catches its own errors, so a failed collection sends "" as
			// json_object rather than aborting the call.
			String json_string = Monitoring.collectDeviceInfoJson();
				
			//addProperty supports only basic types and sub-classes of basic types
			SoapObject request = new SoapObject(namespace, methodName);
			request.addProperty("account_name", account_name);
			request.addProperty("client_id", client_id);	
			request.addProperty("mac_address", mac_address);
			request.addProperty("json_object", json_string);
			
			Webservice_Authentication webservice = new Webservice_Authentication(username, password, request, url, soapAction);
			result = webservice.isSucceeded();
		}
		catch(Exception e)
		{
			System.err.println("CloudServerDeviceInfo::Exception::" + e.getLocalizedMessage());
		}
		
        return result;
    }	

	/**
	 * Returns one CPU fact as text, chosen by a Monitoring$CPUItems code, from a new SystemInfo
	 * built on each call. The checks are separate ifs, so only the branch whose code equals item
	 * assigns, and an unknown code returns "".
	 */
	public static String getCpuInfo(int item)
	{
		String result = "";
		
		try
		{
			SystemInfo system_info = new SystemInfo();
			HardwareAbstractionLayer hardware = system_info.getHardware();
			
			if(item == Monitoring$CPUItems.CPU_FAN_SPEED)
			{
				// Only the first fan is reported; a system with no fan readings returns "".
				int[] fan_speeds = hardware.getSensors().getFanSpeeds();
			
				if(fan_speeds.length > 0)
					result = Integer.toString(fan_speeds[0]);
			}
			
			if(item == Monitoring$CPUItems.CPU_VOLTAGE)
				result = Double.toString(hardware.getSensors().getCpuVoltage());
			
			// The sensor double becomes text such as "45.0"; this is the value
			// collectDeviceInfoJson puts in cpu_temp current.
			if(item == Monitoring$CPUItems.CPU_TEMPERATURE)
				result = Double.toString(hardware.getSensors().getCpuTemperature());
			
			if(item == Monitoring$CPUItems.CPU_FAMILY)
				result = hardware.getProcessor().getFamily();
			
			if(item == Monitoring$CPUItems.CPU_IDENTIFIER)
				result = hardware.getProcessor().getIdentifier();
			
			if(item == Monitoring$CPUItems.CPU_MODEL)
				result = hardware.getProcessor().getModel();
			
			if(item == Monitoring$CPUItems.CPU_NAME)
				result = hardware.getProcessor().getName();
			
			if(item == Monitoring$CPUItems.CPU_PROCESSOR_ID)
				result = hardware.getProcessor().getProcessorID();
			
			if(item == Monitoring$CPUItems.CPU_STEPPING)
				result = hardware.getProcessor().getStepping();
			
			if(item == Monitoring$CPUItems.CPU_VENDOR)
				result = hardware.getProcessor().getVendor();
			
			// Counts come back as decimal text, e.g. "4".
			if(item == Monitoring$CPUItems.CPU_PHYSICAL_COUNT)
				result = String.valueOf(hardware.getProcessor().getPhysicalProcessorCount());
			
			if(item == Monitoring$CPUItems.CPU_LOGICAL_COUNT)
				result = String.valueOf(hardware.getProcessor().getLogicalProcessorCount());			
		}
		catch(Exception e)
		{
			System.err.println("bifra_libs::Monitoring::CPU::Exception::" + e.getMessage());
		}	

		return result;
	}

	/**
	 * Counts the interfaces OSHI reports, returning 0 both on failure and when there are none, so
	 * callers cannot tell the two apart.
	 */
	public static int getNetworkInterfaceCount()
	{
		int result = 0;
		
		try
		{
			SystemInfo system_info = new SystemInfo();
			HardwareAbstractionLayer hardware = system_info.getHardware();
			NetworkIF[] nic = hardware.getNetworkIFs();
			
			result = nic.length;
		}
		catch(Exception e)
		{
			System.err.println("bifra_libs::Monitoring::NetworkInterfacesCount::Exception::" + e.getMessage());
		}
		
		return result;
	}	
	
	/**
	 * index is 0-based into the array getNetworkInterfaceCount counts, but the array is fetched
	 * anew on every call.
	 */
	public static String getNetworkInterfaceInfo(int index, int item)
	{
		String result = "";
		
		try
		{
			SystemInfo system_info = new SystemInfo();
			HardwareAbstractionLayer hardware = system_info.getHardware();
			NetworkIF[] nic = hardware.getNetworkIFs();
			
			// Only the upper bound is checked; a negative index throws
			// ArrayIndexOutOfBoundsException, which the catch turns into "".
			if(index < nic.length)
			{
				if(item == Monitoring$NetworkInterfaceItems.NIC_DISPLAY_NAME)
					result = nic[index].getDisplayName();
				if(item == Monitoring$NetworkInterfaceItems.NIC_MAC_ADDRESS)
					result = nic[index].getMacaddr();
				if(item == Monitoring$NetworkInterfaceItems.NIC_NAME)
					result = nic[index].getName();
				if(item == Monitoring$NetworkInterfaceItems.NIC_IPV4)
				{
					// Only the first IPv4 address is returned, and an interface without one yields
					// "", as for IPv6 below.
					String[] ipv4 = nic[index].getIPv4addr();
					
					if(ipv4.length > 0)
						result = ipv4[0];
				}
				if(item == Monitoring$NetworkInterfaceItems.NIC_IPV6)
				{
					String[] ipv6 = nic[index].getIPv6addr();
					
					if(ipv6.length > 0)
						result = ipv6[0];
				}	
				if(item == Monitoring$NetworkInterfaceItems.NIC_SPEED)
					result = String.valueOf(nic[index].getSpeed());
			}			
		}
		catch(Exception e)
		{
			System.err.println("bifra_libs::Monitoring::NetworkInterfaces::Exception::" + e.getMessage());
		}		
		
		return result;
	}	
	
	/**
	 * Gives the same OSHI interface count as getNetworkInterfaceCount, differing only in its
	 * stderr label.
	 */
	public static int getNetworkInterfaceNumber()
	{
		int result = 0;
		
		try
		{
			SystemInfo system_info = new SystemInfo();
			HardwareAbstractionLayer hardware = system_info.getHardware();
			NetworkIF[] nic = hardware.getNetworkIFs();
			
			result = nic.length;
		}
		catch(Exception e)
		{
			System.err.println("bifra_libs::Monitoring::NetworkInterfaceNumber::Exception::" + e.getMessage());
		}
		
		return result;
	}
    
	/**
	 * Returns a raw byte count for a Monitoring$RamItems code, unscaled unlike the MiB figures in
	 * collectDeviceInfoJson; an unknown code or a failure returns 0.
	 */
	public static long getRamInfo(int item)
	{
		long result = 0L;
		
		try
		{
			SystemInfo system_info = new SystemInfo();
			HardwareAbstractionLayer hardware = system_info.getHardware();
			
			if(item == Monitoring$RamItems.RAM_AVAILABLE)
				result = hardware.getMemory().getAvailable();
			if(item == Monitoring$RamItems.RAM_SWAP_TOTAL)
				result = hardware.getMemory().getSwapTotal();
			if(item == Monitoring$RamItems.RAM_SWAP_USED)
				result = hardware.getMemory().getSwapUsed();
			if(item == Monitoring$RamItems.RAM_TOTAL)
				result = hardware.getMemory().getTotal();
		}
		catch(Exception e)
		{
			System.err.println("bifra_libs::Monitoring::RamSize::Exception::" + e.getMessage());
		}
		
		return result;
	}

	/**
	 * Counts the entries of getDiskStores, the same array that getDiskSize and getDiskInfo index
	 * into.
	 */
	public static int getDiskCount()
	{
		int result = 0;
		
		try
		{
			SystemInfo system_info = new SystemInfo();
			HardwareAbstractionLayer hardware = system_info.getHardware();
			HWDiskStore[] disks = hardware.getDiskStores();
			
			result = disks.length;
		}
		catch(Exception e)
		{
			System.err.println("bifra_libs::Monitoring::DiskNumber::Exception::" + e.getMessage());
		}

		return result;
	}
	
	// free space of the partition holding the temp directory
	public static long getFreeDiskSpace()
	{
		long result = 0L;
		
		try
		{
			// The temp file supplies a File on the temp directory's partition to query and is
			// deleted right after. If creating it fails, the empty catch leaves 0 without printing
			// anything.
			File file = File.createTempFile("tmp", null);
			result = file.getFreeSpace();
			file.delete();
		}
		catch(Exception e)
		{
		}		
		
		return result;
	}
	
	// total space of the partition holding the temp directory
	public static long getTotalDiskSpace()
	{
		long result = 0L;
		
		try
		{
			// Uses the same temp-file approach as getFreeDiskSpace, so a failure to create the
			// file also yields 0 here.
			File file = File.createTempFile("tmp", null);
			result = file.getTotalSpace();
			file.delete();
		}
		catch(Exception e)
		{
		}		
		
		return result;
	}	
	
	/**
	 * Returns the byte size of the disk at index, or 0 when index is past the end. A negative
	 * index throws and is caught, which also gives 0.
	 */
	public static long getDiskSize(int index)
	{
		long result = 0L;
		
		try
		{
			SystemInfo system_info = new SystemInfo();
			HardwareAbstractionLayer hardware = system_info.getHardware();
			HWDiskStore[] disks = hardware.getDiskStores();
			
			if(index < disks.length)
				result = disks[index].getSize();
		}
		catch(Exception e)
		{
			System.err.println("bifra_libs::Monitoring::DiskSize::Exception::" + e.getMessage());
		}
		
		return result;
	}

	/**
	 * Uses the same bounds rule as getDiskSize, returning "" for an index past the end, a negative
	 * index or an unknown item code.
	 */
	public static String getDiskInfo(int index, int item)
	{
		String result = "";
		
		try
		{
			SystemInfo system_info = new SystemInfo();
			HardwareAbstractionLayer hardware = system_info.getHardware();
			HWDiskStore[] disks = hardware.getDiskStores();
			
			if(index < disks.length)
			{
				if(item == Monitoring$DisksItems.DISK_SERIAL)
					result = disks[index].getSerial();
				if(item == Monitoring$DisksItems.DISK_MODEL)
					result = disks[index].getModel();
				if(item == Monitoring$DisksItems.DISK_NAME)
					result = disks[index].getName();
			}
		}
		catch(Exception e)
		{
			System.err.println("bifra_libs::Monitoring::Disks::Exception::" + e.getMessage());
		}

		return result;
	}	
	
	public static String getHardwareInfo(int item)
	{
		String result = "";
		
		try
		{
			SystemInfo system_info = new SystemInfo();
			HardwareAbstractionLayer hardware = system_info.getHardware();			
		
			if(item == Monitoring$HardwareItems.SYSTEM_MANUFACTURER)
				result = hardware.getComputerSystem().getManufacturer();
			if(item == Monitoring$HardwareItems.SYSTEM_MODEL)
				result = hardware.getComputerSystem().getModel();			
			if(item == Monitoring$HardwareItems.SYSTEM_SERIAL_NUMBER)
				result = hardware.getComputerSystem().getSerialNumber();			
			if(item == Monitoring$HardwareItems.FIRMWARE_NAME)
				result = hardware.getComputerSystem().getFirmware().getName();	
			if(item == Monitoring$HardwareItems.FIRMWARE_VERSION)
				result = hardware.getComputerSystem().getFirmware().getVersion();
			if(item == Monitoring$HardwareItems.FIRMWARE_MANUFACTURER)
				result = hardware.getComputerSystem().getFirmware().getManufacturer();
			// A null anywhere in this call chain throws NullPointerException, and the catch turns
			// it into "".
			if(item == Monitoring$HardwareItems.FIRMWARE_RELEASE_DATE)
				result = hardware.getComputerSystem().getFirmware().getReleaseDate().toString();
			if(item == Monitoring$HardwareItems.FIRMWARE_DESCRIPTION)
				result = hardware.getComputerSystem().getFirmware().getDescription();
			if(item == Monitoring$HardwareItems.BASEBOARD_MANUFACTURER)
				result = hardware.getComputerSystem().getBaseboard().getManufacturer();
			if(item == Monitoring$HardwareItems.BASEBOARD_MODEL)
				result = hardware.getComputerSystem().getBaseboard().getModel();
			if(item == Monitoring$HardwareItems.BASEBOARD_SERIAL_NUMBER)
				result = hardware.getComputerSystem().getBaseboard().getSerialNumber();
			if(item == Monitoring$HardwareItems.BASEBOARD_VERSION)
				result = hardware.getComputerSystem().getBaseboard().getVersion();		
		}
		catch(Exception e)
		{
			System.err.println("bifra_libs::Monitoring::Hardware::Exception::" + e.getMessage());
		}

		return result;
	}
	
    /**
     * This and the following OS and network-parameter getters have no try/catch, so OSHI
     * exceptions reach the caller. The initial "" is replaced by whatever OSHI returns, null
     * included.
     */
    public static String getDefaultGateway()
	{  
		String result = "";		
		SystemInfo system_info = new SystemInfo();
		OperatingSystem os = system_info.getOperatingSystem();	
		
		result = os.getNetworkParams().getIpv4DefaultGateway();
		
        return result;
    }

	public static String getHostName2()
	{  
		String result = "";		
		SystemInfo system_info = new SystemInfo();
		OperatingSystem os = system_info.getOperatingSystem();	
		
		result = os.getNetworkParams().getHostName();
		
        return result;
    }

	public static String getDomainName2()
	{  
		String result = "";		
		SystemInfo system_info = new SystemInfo();
		OperatingSystem os = system_info.getOperatingSystem();	
		
		result = os.getNetworkParams().getDomainName();
		
        return result;
    }
	
	public static String getOsVersion()
	{  
		String result = "";		
		SystemInfo system_info = new SystemInfo();
		OperatingSystem os = system_info.getOperatingSystem();	
		
		result = os.getVersion().getVersion();
		
        return result;
    }	
	
	public static String getOsFamily()
	{  
		String result = "";		
		SystemInfo system_info = new SystemInfo();
		OperatingSystem os = system_info.getOperatingSystem();	
		
		result = os.getFamily();
		
        return result;
    }	

	public static String getOsManufacturer()
	{  
		String result = "";		
		SystemInfo system_info = new SystemInfo();
		OperatingSystem os = system_info.getOperatingSystem();	
		
		result = os.getManufacturer();
		
        return result;
    }	
}
