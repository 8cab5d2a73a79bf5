package TorlaRex;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Network interface helpers for the device information sent to the cloud services.
 */
public class Network
{
	/**
	 * The interfaces that are not loopback, in the order the system lists them. An empty list when
	 * they cannot be listed.
	 */
	public static List<NetworkInterface> getNetworkInterfaces()
	{
		List<NetworkInterface> result = new ArrayList<NetworkInterface>();

		try
		{
			for(NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				if(!nic.isLoopback())
					result.add(nic);
			}
		}
		catch(Exception e)
		{
			System.err.println("bifra_libs::Network::NetworkInterfaces::Exception::" + e.getMessage());
		}

		return result;
	}

	/**
	 * The hardware address as plain hex digits, e.g. "02fc00000001"; "" when there is none.
	 */
	public static String getMacAddress(NetworkInterface nic)
	{
		String result = "";

		try
		{
			byte[] mac = nic.getHardwareAddress();

			if(mac != null)
				for(byte part : mac)
					result += String.format("%02x", part);
		}
		catch(Exception e)
		{
			System.err.println("bifra_libs::Network::MacAddress::Exception::" + e.getMessage());
		}

		return result;
	}

	/**
	 * "02fc00000001" gives "02:fc:00:00:00:01".
	 */
	public static String formatMacAddress(String mac)
	{
		String result = "";

		for(int i = 0; i < mac.length(); i += 2)
		{
			if(i > 0)
				result += ":";
			result += mac.substring(i, Math.min(i + 2, mac.length()));
		}

		return result;
	}
}
