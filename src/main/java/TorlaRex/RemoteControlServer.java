/*
 * Runs a TCP command server. run accepts connections forever and starts a virtual_client thread
 * for each socket. That thread waits for input, reads one '#'-separated line, dispatches on its
 * first field, writes its reply lines and closes the socket. The static serverName, logLevel and
 * logger are shared by every thread and must be set before start, because run logs at once and
 * each client reads logLevel as its socket timeout. Commands cover database backup and restore
 * through a separate jar, serial printers and screens, the system clock, power, a restart script
 * and a file upload over a second port.
 */
package TorlaRex;

import AlreNex.bifra_comport;
import AlreNex.qsmart_printer;
import AlreNex.qsmart_screens;

import AldaTix.FileFolder;
import AldaTix.SystemLogText;

import TimeLibrary.DateTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on a TCP port and hands each accepted connection to its own
 * virtual_client thread, which reads one command line and answers it.
 * The host sets serverName, logLevel (also each client's read timeout in ms) and logger first.
 */
public class RemoteControlServer extends Thread
{
	/**
	 * Decides which deployments may run Restore and BackUp, and whether SetDate also writes the
	 * hardware clock.
	 */
	public static String serverName = "";
	/**
	 * Used as each client socket's read timeout in milliseconds, not as a log filter. With 2000, a
	 * client has about two seconds to send its line.
	 */
	public static int logLevel = 0;
	/**
	 * Shared by all client threads. run calls it at once, so it must be assigned before start.
	 */
	public static SystemLogText logger;

	ServerSocket serverSocket;

	public RemoteControlServer(int port) throws IOException
	{
		// The port is bound here, so a port already in use fails in the constructor, before any
		// thread starts.
		serverSocket = new ServerSocket(port);
	}

	@Override
	public void run()
	{
		// Counts connections for log messages. It is incremented before accept, so a failed accept
		// also uses up an id.
		int clientId = 0;
		logger.logInfo("RemoteControlServer " + serverName + " listening on port " + serverSocket.getLocalPort());
		// Never returns: an accept failure is logged and the loop goes on, so the server thread
		// only ends with the process.
		while(true)
		{
			try
			{
				clientId++;
				// Each client gets its own thread, so a slow command does not hold up further
				// accepts.
				new virtual_client(serverSocket.accept(), clientId).start();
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
			// The array form passes each element as one argument without a shell, so spaces inside
			// an element stay inside it.
			Process process = Runtime.getRuntime().exec(command);
			BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String line;
			// Standard output is read to its end before standard error, and waitFor comes last, so
			// the exit code is logged only after both streams have closed.
			while((line = output.readLine()) != null)
				logger.logInfo(line);
			while((line = error.readLine()) != null)
				logger.logError(line);
			logger.logInfo("Command " + String.join(" ", command) + " exited with " + process.waitFor());
		}
		catch(Exception e)
		{
			// Failures, including an interrupted wait, are only logged, and execCommand returns
			// normally, so callers go on to send their reply.
			logger.logError("RemoteControlServer execCommand error:" + e.getMessage());
		}
	}

	/**
	 * One thread per connection. It answers a single request line and then closes its socket in
	 * finally.
	 */
	static class virtual_client extends Thread 
	{ 
		private Socket clientSocket; 
		private int clientId;

		public virtual_client(Socket clientSocket, int clientId) 
		{ 
			this.clientSocket = clientSocket; 
			this.clientId = clientId;
		} 
		@Override
		public void run() 
		{ 
			try
			{
				// The timeout bounds both the poll below and the readLine that follows it.
				clientSocket.setSoTimeout(logLevel);
				BufferedReader b_reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream())); 
				PrintWriter p_writer = new PrintWriter(clientSocket.getOutputStream(), true);

				// Poll every 5 ms until the client has sent data or the socket timeout elapses
				int timeoutCounter=0;
				// With a 2000 ms timeout this allows 400 polls, and the loop throws when the
				// counter reaches 401, about two seconds. With a timeout of 0, timeoutValue is 0,
				// so the first poll without data already throws.
				int timeoutValue=clientSocket.getSoTimeout()/5;
				while(!b_reader.ready())
				{
					try
					{
						// An interrupted sleep is ignored and still counts as one poll.
						Thread.sleep(5);
					}
					catch(Exception e)
					{}
					timeoutCounter++;
					if(timeoutCounter>timeoutValue)
						throw new IOException("RemoteControlServer bufferedReader ready timeout, Timeout value is " + timeoutCounter);
				}

				String customerRequest="";
				// Only the first line is read; anything sent after it is ignored.
				customerRequest= b_reader.readLine();

				String clientAdr=clientSocket.getInetAddress().getHostAddress();
				// split drops trailing empty fields, so "SetDate#a#b#" gives three fields, and
				// requests ending in '#' pass the same length checks as requests without it.
				String[] customerRequest_=customerRequest.split("#");
				
				// A request whose text contains Alive anywhere is not logged, which keeps
				// keep-alive polls out of the log.
				if(!customerRequest.contains("Alive"))
				{
					// Restore and BackUp carry the database user and password, which stay out of the log
					boolean credentials=customerRequest_[0].equals("Restore") || customerRequest_[0].equals("BackUp");
					logger.logInfo("RemoteControlServer receive data:" + (credentials ? customerRequest_[0] : customerRequest) + " from IP:" + clientAdr);
					logger.logInfo("RemoteControlServer Application:"+ serverName +" "+ clientAdr +" received command is "+  customerRequest_[0] );	
				}						

				// Cleared by any failed precondition of a case, and the action of a case runs only
				// while it stays true. Each failed check sends its own error line, so a request
				// failing two checks gets two replies.
				boolean argumentContent=true;

				// There is no default branch, so an unknown command gets no reply and its socket
				// is simply closed.
				switch(customerRequest_[0])
				{
					case "Alive":
						p_writer.println("Success");
						p_writer.flush();
						break;

					case "Restore":
						// Restore#File#User#Password. Index 1 is a path appended to the web root
						// path, and indexes 2 and 3 are handed to the backup jar.
						if(customerRequest_.length<4)
						{
							argumentContent=false;
							logger.logError("Missing arguments, minimum 4 args. Restore#BackupFile#DB_USer#DB_Pass");
							p_writer.println("Error:Missed arguments");
						}
						
						if(argumentContent)
						{
							// Only three server names may run Restore. Any other name gets an
							// error line and nothing is started.
							if(!serverName.equals("Qsmart_NexT") &&
								!serverName.equals("Qsmart_B2") &&
								!serverName.equals("Qsmart_CheckOut"))
							{
								logger.logError("Restore is supported by Qsmart_NexT, Qsmart_B2 or Qsmart_CheckOut");
								p_writer.println("Error:Restore is supported by Qsmart_NexT, Qsmart_B2 or Qsmart_CheckOut");
							}
							else
							{
								String webRootAdr=FileFolder.getWebRootPath();
								File restoreFile=new File(webRootAdr + customerRequest_[1]);
								
								if(restoreFile.exists())
								{
									String backupAppPath= FileFolder.getBackupApplicationPath();
									File backupApp=new File(backupAppPath);
									if(backupApp.exists())
									{
										logger.logInfo("BackUp application is starting");

										// The credentials reach the child JVM as separate
										// command-line arguments and are never written to the log.
										String[] command = {
											"java",
											"-jar",
											backupApp.getCanonicalPath(),
											"restore",
											restoreFile.getCanonicalPath(),
											customerRequest_[2],
											customerRequest_[3]
										};

										// Started without waiting, so the child keeps running
										// after this process exits.
										Runtime.getRuntime().exec(command);

										p_writer.println("Restore started");	
										// The PrintWriter flushes on println, so the reply has
										// been written before System.exit ends every thread,
										// including the accept loop.
										System.exit(0);
									}
									else
									{
										logger.logError("Backup application not found");
										p_writer.println("Error:Backup application not found");
									}
								}
								else
								{
									logger.logError("Backup file not found "+  customerRequest_[1]);
									p_writer.println("Error:Backup file not found "+  customerRequest_[1]);
								}
									
							}
						}
						p_writer.flush();
						break;

					case "BackUp":

						// BackUp#User#Password. The jar is told to write into the backup folder
						// under the web root.
						if(customerRequest_.length<3)
						{
							argumentContent=false;
							logger.logError("Missing arguments, minimum 3 args. BackUp#DB_USer#DB_Pass");
							p_writer.println("Error:Missed arguments");
						}
						
						if(argumentContent)
						{
							if(!serverName.equals("Qsmart_NexT") &&
								!serverName.equals("Qsmart_B2") &&
								!serverName.equals("Qsmart_CheckOut"))
							{
								logger.logError("Backup is supported by Qsmart_NexT, Qsmart_B2 or Qsmart_CheckOut");
								p_writer.println("Error:Backup is supported by Qsmart_NexT, Qsmart_B2 or Qsmart_CheckOut");
							}
							else
							{
								String webRootAdr=FileFolder.getWebRootPath();
								File backupFolder=new File(webRootAdr + "backup" + File.separator);

								// The folder must already exist; it is not created here.
								if(backupFolder.exists())
								{
									String backupAppPath= FileFolder.getBackupApplicationPath();
									File backupApp=new File(backupAppPath);

									if(backupApp.exists())
									{
										logger.logInfo("BackUp application is starting");

										// The target name is backup_ followed by day, month and
										// year, an underscore, then hour, minute and second, so
										// runs in different seconds get different names.
										String[] command = {
											"java",
											"-jar",
											backupApp.getCanonicalPath(),
											"backup",
											backupFolder.getCanonicalPath() + File.separator + "backup_" + DateTime.formatNowWithPattern("ddMMyyyy_HHmmss"),
											customerRequest_[1],
											customerRequest_[2]
										};

										Runtime.getRuntime().exec(command);
										p_writer.println("Backup started");	
										// As with Restore, the process exits right after the jar
										// has been started.
										System.exit(0);
									}
									else
									{
										logger.logError("Backup application not found");
										p_writer.println("Error:Backup application not found");
									}
								}
								else
								{
									logger.logError("Backup path not found");
									p_writer.println("Error:Backup path not found");
								}
							}
						}
						p_writer.flush();
						break;							

					case "PrinterTest":
						// PrinterTest#Port. A printer is built on the given port for every request
						// and released again afterwards.
						if(customerRequest_.length<2)
						{
							argumentContent=false;
							logger.logError("Missing arguments, minimum 2 args. PrinterTest#ComPort");
							p_writer.println("Error:Missed arguments");
						}

						if(argumentContent)
						{
							String p_adr=customerRequest_[1];
							qsmart_printer printer=new qsmart_printer(p_adr,115200);
							// The constructor attempts the connection and connected reports the
							// outcome. disconnect is only called after a successful connection.
							if(printer.connected)
							{
								// Success sends no reply line; only failures are answered.
								printer.printConfiguration();
								printer.disconnect();
							}
							else
							{
								logger.logError("Printer not connected on "+ customerRequest_[1] );
								p_writer.println("Error:Printer not connected on "+ customerRequest_[1] );
							}							
						}
						p_writer.flush();
						break;								

					case "ECSPOSPrinterTest":
						if(customerRequest_.length<2)
						{
							argumentContent=false;
							logger.logError("Missing arguments, minimum 2 args. ECSPOSPrinterTest#ComPort");
							p_writer.println("Error:Missed arguments");
						}

						if(argumentContent)
						{
							String p_adr=customerRequest_[1];
							qsmart_printer printer=new qsmart_printer(p_adr,115200);
							// The mode is set after the constructor has run, so it affects only
							// the calls made after it.
							printer.ecsposMode=true;
							if(printer.connected)
							{
								printer.printConfiguration();
								printer.disconnect();
							}
							else
							{
								logger.logError("Printer not connected on "+ customerRequest_[1] );
								p_writer.println("Error:Printer not connected on "+ customerRequest_[1] );
							}				
						}
						p_writer.flush();
						break;

					case "PrinterStatus":
						if(customerRequest_.length<2)
						{
							argumentContent=false;
							logger.logError("Missing arguments, minimum 2 args. PrinterStatus#ComPort");
							p_writer.println("Error:Missed arguments");
						}

						if(argumentContent)
						{
							String p_adr=customerRequest_[1];
							// Sets the printer's static log target before the printer is built, so
							// it is in place for every printer call below.
							qsmart_printer.setLogText(logger);
							qsmart_printer printer=new qsmart_printer(p_adr,115200);
							if(printer.connected)
							{
								// The status JSON is read before disconnect and returned to the
								// client as one line.
								String message=printer.getStatusJson();
								printer.disconnect();
								p_writer.println(message);									 
							}
							else
							{
								logger.logError("Printer not connected on "+ customerRequest_[1] );
								p_writer.println("Error:Printer not connected on "+ customerRequest_[1]);
							}
						}
						p_writer.flush();
						break;	 					

					case "ECSPOSPrinterStatus":
						if(customerRequest_.length<2)
						{
							argumentContent=false;
							logger.logError("Missing arguments, minimum 2 args. ECSPOSPrinterStatus#ComPort");
							p_writer.println("Error:Missed arguments");
						}

						if(argumentContent)
						{
							String p_adr=customerRequest_[1];
							qsmart_printer.setLogText(logger);
							qsmart_printer printer=new qsmart_printer(p_adr,115200);
							printer.ecsposMode=true;
							if(printer.connected)
							{
								String message=printer.getStatusJson();
								printer.disconnect();									
								p_writer.println(message);									
							}
							else
							{
								logger.logError("Printer not connected on "+ customerRequest_[1] );
								p_writer.println("Error:Printer not connected on "+ customerRequest_[1]);
							}
						}
						p_writer.flush();
						break;								

					case "PrintFile":
						if(customerRequest_.length<3)
						{
							argumentContent=false;
							logger.logError("Missing arguments, minimum 3 args. PrintFile#ComPort#FileName");
							p_writer.println("Error:Missed arguments");
						}

						if(argumentContent)
						{
							String p_adr=customerRequest_[1];
							// The file name is used as given, so a relative name is resolved
							// against the working folder. The file must exist before any printer
							// is opened.
							File _file=new File(customerRequest_[2]);
							if(_file.exists())
							{
								qsmart_printer.setLogText(logger);
								qsmart_printer printer=new qsmart_printer(p_adr,115200);

								if(printer.connected)
								{
									// Success sends no reply line here either; the client only
									// hears of a missing file or printer.
									printer.printFile(customerRequest_[2],true,false,false,true);
									printer.disconnect();						
								}
								else
								{
									logger.logError("Printer not connected on "+ customerRequest_[1] );
									p_writer.println("Error:Printer not connected on "+ customerRequest_[1] );
								}
							}
							else
							{
								logger.logError("Print file "+ customerRequest_[2] +" not found");
								p_writer.println("Error:Print file "+ customerRequest_[2] +" not found");
							}
						}
						p_writer.flush();
						break;							

					case "ECSPOSPrintFile":
						if(customerRequest_.length<3)
						{
							argumentContent=false;
							logger.logError("Missing arguments, minimum 3 args. ECSPOSPrintFile#ComPort#FileName");
							p_writer.println("Error:Missed arguments");
						}

						if(argumentContent)
						{
							String p_adr=customerRequest_[1];
							File _file=new File(customerRequest_[2]);
							if(_file.exists())
							{
								qsmart_printer.setLogText(logger);
								qsmart_printer printer=new qsmart_printer(p_adr,115200);
								printer.ecsposMode=true;

								if(printer.connected)
								{
									// This form passes false for all four printFile flags, while
									// PrintFile passes true, false, false, true.
									printer.printFile(customerRequest_[2],false,false,false,false);
									printer.disconnect();						
								}
								else
								{
									logger.logError("Printer not connected on "+ customerRequest_[1] );
									p_writer.println("Error:Printer not connected on "+ customerRequest_[1] );
								}
							}
							else
							{
								logger.logError("Print file "+ customerRequest_[2] +" not found");
								p_writer.println("Error:Print file "+ customerRequest_[2] +" not found");
							}							
						}
						p_writer.flush();
						break;							

					case "ECSPOSPrintFileRotated":
						if(customerRequest_.length<3)
						{
							argumentContent=false;
							logger.logError("Missing arguments, minimum 3 args. ECSPOSPrintFileRotated#ComPort#FileName");
							p_writer.println("Error:Missed arguments");
						}

						if(argumentContent)
						{
							String p_adr=customerRequest_[1];
							File _file=new File(customerRequest_[2]);
							if(_file.exists())
							{
								qsmart_printer.setLogText(logger);
								qsmart_printer printer=new qsmart_printer(p_adr,115200);
								printer.ecsposMode=true;

								if(printer.connected)
								{
									// Differs from ECSPOSPrintFile only in the last printFile
									// flag, which is true here.
									printer.printFile(customerRequest_[2],false,false,false,true);
									printer.disconnect();						
								}
								else
								{
									logger.logError("Printer not connected on "+ customerRequest_[1] );
									p_writer.println("Error:Printer not connected on "+ customerRequest_[1] );
								}
							}
							else
							{
								logger.logError("Print file "+ customerRequest_[2] +" not found");
								p_writer.println("Error:Print file "+ customerRequest_[2] +" not found");
							}							
						}
						p_writer.flush();
						break;	

					case "PrintText":
						if(customerRequest_.length<3)
						{
							argumentContent=false;
							logger.logError("Missing arguments, minimum 3 args. PrintText#ComPort#Text");
							p_writer.println("Error:Missed arguments");
						}

						if(argumentContent)
						{
							String p_adr=customerRequest_[1];
							qsmart_printer.setLogText(logger);
							qsmart_printer printer=new qsmart_printer(p_adr,115200);
							if(printer.connected)
							{
								// The text is the third field, so it cannot hold '#'; anything
								// after a further '#' is dropped by split.
								printer.printText(customerRequest_[2]);
								printer.disconnect();						
							}
							else
							{
								logger.logError("Printer not connected on "+ customerRequest_[1] );
								p_writer.println("Error:Printer not connected on "+ customerRequest_[1] );
							}							
						}
						p_writer.flush();
						break;

					case "ECSPOSPrintText":
						if(customerRequest_.length<3)
						{
							argumentContent=false;
							logger.logError("Missing arguments, minimum 3 args. ECSPOSPrintText#ComPort#Text");
							p_writer.println("Error:Missed arguments");
						}

						if(argumentContent)
						{
							String p_adr=customerRequest_[1];
							qsmart_printer.setLogText(logger);
							qsmart_printer printer=new qsmart_printer(p_adr,115200);
							printer.ecsposMode=true;
							if(printer.connected)
							{
								printer.printText(customerRequest_[2]);
								printer.disconnect();						
							}
							else
							{
								logger.logError("Printer not connected on "+ customerRequest_[1] );
								p_writer.println("Error:Printer not connected on "+ customerRequest_[1] );
							}							
						}
						p_writer.flush();
						break;	 

					case "File":
						if(customerRequest_.length<2)
						{
							argumentContent=false;
							logger.logError("Missing arguments, minimum 2 args. File#FileName");
							p_writer.println("Error:Missed arguments");
						}

						if(argumentContent)
						{
							// The file content is received on a separate connection to port 3001
							String fileName=customerRequest_[1];
							logger.logInfo("File acceptance over TCP (" + fileName + ")");
							
							FileOutputStream p_out = null;
							InputStream p_in = null;
							
							ServerSocket p_ss = null;
							Socket p_s = null;
							
							// The file is kept inside the working folder
							File file=new File(fileName).getCanonicalFile();
							// Canonical paths resolve ".." and links first, so "a/../../x" ends up
							// outside the working folder and is refused. A path inside it is
							// written with FileOutputStream, which replaces an existing file.
							if(!file.toPath().startsWith(new File("").getCanonicalFile().toPath()))
							{
								logger.logError("File name outside the working folder: " + fileName);
								p_writer.println("Error:File name outside the working folder");
							}
							else try {
								// The listener is opened before FileAccept is sent, so the client
								// can connect as soon as it reads that reply. accept waits 5000 ms
								// and throws if no connection arrives.
								p_ss = new ServerSocket(3001);
								p_ss.setSoTimeout(5000);
								p_writer.println("FileAccept"); 
								p_s = p_ss.accept();
								p_in = p_s.getInputStream();
								p_out = new FileOutputStream(file);

								byte[] buffer = new byte[16384];
								int p_count;
								// Copies in 16 KB chunks until the sender closes its side, since
								// the upload carries no length.
								while ((p_count = p_in.read(buffer)) > 0) {
									p_out.write(buffer, 0, p_count);
								}

								// Success goes only to standard output; the client gets no reply
								// beyond FileAccept.
								System.out.println("File get successfully");
							}
							catch (Exception e) {
								logger.logError("File get error: " + e.getMessage());
							}
							finally {
								// Closes the file first, then the stream, connection and listener,
								// skipping any that were never opened. Close errors are ignored,
								// so every later resource is still closed and port 3001 is freed
								// after a failure too.
								for (java.io.Closeable c : new java.io.Closeable[] {p_out, p_in, p_s, p_ss})
									if (c != null) try { c.close(); } catch (IOException ce) {}
							}
						}
						p_writer.flush();
						break;	


					case "ListComPorts":
						if(argumentContent)
						{
							// The ports are joined with a leading '#' each, so ports A and B give
							// "Success:#A#B", and no ports give "Success:".
							String[] availablePorts=bifra_comport.listPorts();

							String availablePortsLine="";
							
							for(int i=0;i<availablePorts.length;i++)
							{
								availablePortsLine+="#"+ availablePorts[i];
							}

							p_writer.println("Success:"+ availablePortsLine );	
						}
						
						p_writer.flush();
						break;								

					case "SendNumberOperator":

						// The os.name property must be exactly Linux.
						if(!System.getProperty("os.name").equals("Linux")) 
						{
							argumentContent=false;
							logger.logError("Command not supported for this OS");
							p_writer.println("Error:Command not supported for this OS");
						}

						// Port, Id, Counter, Ticket and Flash are needed. A non-numeric value
						// makes parseInt throw, and the outer catch logs it without any reply.
						if(customerRequest_.length<6)
						{
							argumentContent=false;
							logger.logError("Missing arguments, minimum 6 args. SendNumberOperator#Port#Id#Counter#Ticket#Flash#");
							p_writer.println("Error:Missed arguments");
						}

						if(argumentContent)
						{

							String com_port=customerRequest_[1];
							String screenId=customerRequest_[2];
							String counterNo=customerRequest_[3];
							String ticketNo=customerRequest_[4];
							String flashCount=customerRequest_[5];


							// Points the screen code's static log at the server log before
							// writing.
							qsmart_screens.systemLog=logger;


							// The hardware write returns whether it worked, and that result picks
							// the reply.
							if( qsmart_screens.OperatorWriteNumber(com_port,9600,Integer.parseInt(screenId), Integer.parseInt(counterNo),Integer.parseInt(ticketNo),Integer.parseInt(flashCount), false) )
								p_writer.println("Success");
							else
								p_writer.println("Error:Operator write number hardware error");					
						}
						
						p_writer.flush();
						break;							

					case "SendNumberMainpanel":

						if(!System.getProperty("os.name").equals("Linux")) 
						{
							argumentContent=false;
							logger.logError("Command not supported for this OS");
							p_writer.println("Error:Command not supported for this OS");
						}							

						// Seven fields are needed, because index 6 holds the direction.
						if(customerRequest_.length<7)
						{
							argumentContent=false;
							logger.logError("Missing arguments, minimum 6 args. SendNumberMainpanel#Port#Id#Counter#Ticket#Flash#");
							p_writer.println("Error:Missed arguments");
						}

						if(argumentContent)
						{

							String com_port=customerRequest_[1];
							String screenId=customerRequest_[2];
							String counterNo=customerRequest_[3];
							String ticketNo=customerRequest_[4];
							String flashCount=customerRequest_[5];

							String direction=customerRequest_[6];

							qsmart_screens.systemLog=logger;

							if( qsmart_screens.OperatorWriteNumber(com_port,9600,Integer.parseInt(screenId),
							Integer.parseInt(counterNo),Integer.parseInt(ticketNo),Integer.parseInt(flashCount), direction,false,false) )
								p_writer.println("Success");
							else
								p_writer.println("Error:Main panel write number hardware error");					
						}
						
						p_writer.flush();
						break;

					case "SetDate": 

						if(!System.getProperty("os.name").equals("Linux")) 
						{
							argumentContent=false;
							logger.logError("Command not supported for this OS");
							p_writer.println("Error:Command not supported for this OS");
						}							

						if(customerRequest_.length<3)
						{
							argumentContent=false;
							logger.logError("Missing arguments, minimum 3 args. SetDate#Date#Time#");
							p_writer.println("Error:Missed arguments");
						}							

						if(argumentContent)
						{
							String date=customerRequest_[1];
							String clock=customerRequest_[2];

							logger.logInfo("RemoteSocketServer date time ("+ date +" "+ clock +") set command is executing");

							// Single-quoted for the shell, embedded single quotes escaped
							date="'"+ (date +" "+ clock).replace("'", "'\\''") +"'";								

							// Input containing a quote, such as a'b, becomes 'a'\''b', which sh
							// reads back as a'b. The date and time thus reach date -s as one
							// argument.
							execCommand(new String[] {"sudo", "sh", "-c", "date -s "+ date});
							// Only one server name also copies the system time to the hardware
							// clock.
							if(serverName.equals("Qsmart_B2"))
								execCommand(new String[] {"sudo", "hwclock", "-w"});

							p_writer.println("Success:Save date and time success");
						}
						
						p_writer.flush();
						break;


					case "RestartApp": 
						if(argumentContent)
						{
							logger.logInfo("RemoteSocketServer RestartApp command is executing");
							// The script is looked up in the process's working folder. The reply
							// is sent only after execCommand has waited for the script to finish.
							execCommand(new String[] {"sudo", "sh", "-c", "bash restart_app.sh"});	
							p_writer.println("Success:Restart app success");
							p_writer.flush();
						}
						break;


					case "Close":
						if(argumentContent)
						{
							logger.logInfo("RemoteSocketServer Close command is executing");

							p_writer.println("Close command success");
							p_writer.flush();
							// Ends the whole JVM, including other clients' threads and the accept
							// loop.
							System.exit(0);
						}
						p_writer.flush();
						break;

					case "Reboot":
						if(!System.getProperty("os.name").equals("Linux")) 
						{
							argumentContent=false;
							logger.logError("Command not supported for this OS");
							p_writer.println("Error:Command not supported for this OS");
						}

						if(argumentContent)
						{
							logger.logInfo("RemoteSocketServer Reboot  command is executing");

							p_writer.println("Reboot command success");
							p_writer.flush();

							// The single-string exec splits the command on spaces and does not
							// wait, so the reply is already sent when the reboot begins.
							Runtime.getRuntime().exec("sudo reboot");
						}
						p_writer.flush();
						break;

					case "Poweroff":
						if(!System.getProperty("os.name").equals("Linux")) 
						{
							argumentContent=false;
							logger.logError("Command not supported for this OS");
							p_writer.println("Error:Command not supported for this OS");
						}

						// Poweroff#Time: the time field is passed to shutdown -P as its time
						// argument.
						if(customerRequest_.length<2)
						{
							argumentContent=false;
							logger.logError("Missing arguments, minimum 2 args. Poweroff#Time#");
							p_writer.println("Error:Missed arguments");
						}							

						if(argumentContent)
						{
							String clock=customerRequest_[1];								

							logger.logInfo("Power Off command is executing");

							String[] command = {
								"sudo",
								"shutdown",
								"-P",
								clock
							};

							// The reply is sent before shutdown runs, because execCommand blocks
							// until the command exits.
							p_writer.println("Shutdown command success");
							execCommand(command);
						}
						p_writer.flush();
						break;
				} 
			}
			catch(Exception e)
			{
				// Timeouts, parse errors and I/O failures from any case end up here, and the
				// client gets no reply for them.
				logger.logError("RemoteControlServer error handling client# "+ this.clientId +": "+ e.getMessage());
			}
			finally
			{ 
				try
				{
					// Waits 100 ms before closing the socket, on errors as well as after an
					// answer.
					Thread.sleep(100);
				}
				catch(Exception e)
				{
					logger.logError("RemoteControlServer Thread Error:"+ e.getMessage());
				}
				
				try 
				{ 
					this.clientSocket.close(); 
				}
				catch (IOException ioe) 
				{
					logger.logError("RemoteControlServer couldn't close a socket, what's going on?");
				}
			}
		} 
	}
}
