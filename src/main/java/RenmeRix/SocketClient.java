/*
 * Sends one newline-terminated text line to a TCP host, either on a new thread without waiting for
 * a reply or on the calling thread while polling for a single reply line. Both paths open a fresh
 * socket per call, use the same timeout for connecting and reading, and close the socket
 * themselves. Progress and failures are reported only through the optional SystemLogText, which
 * may be null.
 */
package RenmeRix;

import AldaTix.SystemLogText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient {

	/**
	 * Returns as soon as the thread is started, so connection and send errors reach only the log
	 * inside the thread, never the caller.
	 */
	public static void sendInBackground(String host, int port, String message, int timeout, SystemLogText logText) {
		Thread sktThread = new Thread(new Runnable() { public void run() {
	    	  Socket skt = new Socket();
	    	  if (logText!=null)
	    		  logText.logInfo("Connecting socket client "+host+" for sending message "+message);
	    	  try {
	    		  // The timeout bounds the connect and each read.
	    		  skt.setSoTimeout(timeout);
		          skt.connect(new InetSocketAddress(host, port), timeout);
		          
		          @SuppressWarnings("unused")
		          BufferedReader in_from_server =
		              new BufferedReader(new InputStreamReader(skt.getInputStream()));

		          PrintWriter out_to_server =
		              new PrintWriter(skt.getOutputStream(), true);

		          if (logText!=null)
		        	  logText.logInfo("Sending message to socket client");
		          out_to_server.println(message);
		          out_to_server.flush();
		          try {
		        	  if (logText!=null)
		        		  logText.showLog( "Socket Client Connection closing");
		        	  skt.close();
		          } catch (IOException err_io) {
		        	  if (logText!=null)
		        		  logText.logError( "Couldn't close client socket, what's going on?");
		          }
		          if (logText!=null)
		        	  logText.logInfo( "Connection with socket client ("+host+") closed");
	    	  } catch (Exception err) {
	    		  if (logText!=null)
	    			  logText.logError( "RenmeRix::send_answer_to_client:Exception:"+err.getMessage());
	    		  // Closes again on failure so the socket is released even when connect or send
	    		  // threw; an error from this second close is ignored.
	    		  try { skt.close(); } catch (IOException err_io) {}
	    	  }
		}});
  	  if (logText!=null)
  		  logText.logInfo("Active Thread Count:"+Thread.activeCount());
	  sktThread.start();
  	  if (logText!=null)
  		  logText.logInfo("Socket Thread "+sktThread.getId()+" ID started, Current active count:"+Thread.activeCount());
	}
        
	/**
	 * Returns the first reply line, or an empty string when no reply became ready in time or an
	 * exception occurred before reading; readLine gives null if the server ends the stream without
	 * a line.
	 */
	public static String sendAndReceive(String host, int port, String message, int timeout, SystemLogText logText) {
    	  Socket skt = new Socket();
    	  String answer = "";
    	  
    	  if (logText!=null)
    		  logText.logInfo("Connecting socket client "+host+" for sending message "+message);
    	  try {
    		  skt.setSoTimeout(timeout);
	          skt.connect(new InetSocketAddress(host, port), timeout);
	          
	          BufferedReader in_from_server =
	              new BufferedReader(new InputStreamReader(skt.getInputStream()));

	          PrintWriter out_to_server =
	              new PrintWriter(skt.getOutputStream(), true);

	          if (logText!=null)
	        	  logText.logInfo("Sending message to socket client");
	          out_to_server.println(message);
	          out_to_server.flush();
	          
				// poll for a reply until roughly the socket timeout has elapsed
				int max_loop = skt.getSoTimeout()/5;
				int loop = 0;
				int read_data = 1;
				
				while (in_from_server.ready() == false) {
					if (read_data == 0)
						break;
					loop++;
					try {
						Thread.sleep(5);
					} catch (Exception err) {
					}; // 5 msec
					// Setting read_data to 0 ends the loop on its next pass, and a reply that
					// becomes ready at that moment is then not read.
					if (loop > max_loop) {
						read_data = 0;
					}
				}
				// readLine blocks until a full line arrives, bounded by the socket timeout set
				// earlier.
				if (read_data == 1)
					answer = in_from_server.readLine();	          
	          
	          try {
	        	  if (logText!=null)
	        		  logText.showLog( "Socket Client Connection closing");
	        	  skt.close();
	          } catch (IOException err_io) {
	        	  if (logText!=null)
	        		  logText.logError( "Couldn't close client socket, what's going on?");
	          }
	          if (logText!=null)
	        	  logText.logInfo( "Connection with socket client ("+host+") closed");
    	  } catch (Exception err) {
    		  if (logText!=null)
    			  logText.logError( "RenmeRix::send_answer_to_client:Exception:"+err.getMessage());
    		  try { skt.close(); } catch (IOException err_io) {}
    	  }
      
    	  return(answer);
      }
}
