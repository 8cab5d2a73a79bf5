package TorlaRex;

import AldaTix.SystemLogText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Listens on a TCP port and hands each accepted connection to its own
 * RemoteControlServer$virtual_client thread, which reads one command line and answers it.
 * The host sets serverName, logLevel (also each client's read timeout in ms) and logger first.
 */
public class RemoteControlServer extends Thread
{
	public static String serverName = "";
	public static int logLevel = 0;
	public static SystemLogText logger;

	ServerSocket serverSocket;

	public RemoteControlServer(int port) throws IOException
	{
		serverSocket = new ServerSocket(port);
	}

	@Override
	public void run()
	{
		int clientId = 0;
		logger.logInfo("RemoteControlServer " + serverName + " listening on port " + serverSocket.getLocalPort());
		while(true)
		{
			try
			{
				clientId++;
				new RemoteControlServer$virtual_client(serverSocket.accept(), clientId).start();
			}
			catch(Exception e)
			{
				logger.logError("RemoteControlServer accept error:" + e.getMessage());
			}
		}
	}

	/**
	 * Runs the command, waits for it and logs what it printed.
	 */
	public static void execCommand(String[] command)
	{
		try
		{
			Process process = Runtime.getRuntime().exec(command);
			BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String line;
			while((line = output.readLine()) != null)
				logger.logInfo(line);
			while((line = error.readLine()) != null)
				logger.logError(line);
			logger.logInfo("Command " + String.join(" ", command) + " exited with " + process.waitFor());
		}
		catch(Exception e)
		{
			logger.logError("RemoteControlServer execCommand error:" + e.getMessage());
		}
	}
}
