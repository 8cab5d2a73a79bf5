/*
 * Downloads files from URLs into a local folder, and answers related questions: free disk space,
 * remote size, remote Last-Modified date, and whether a URL answers a HEAD request with 200.
 * downloadFromUrl checks urlExists, takes the file name from the last URL segment decoded as
 * UTF-8, and passes it to the three-argument downloadFile. The four-argument downloadFile first
 * asks getRemoteFileSize, then reports progress to a DialogFrame. Both copy through a 1 KB buffer
 * into a file checked by targetFile. Logging goes to the shared static logText only after
 * setLogText has set it.
 */
package AldaTix;

import PelreRo.DialogFrame;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lombok.SneakyThrows;

public class file_download {
	final static int KILOBYTE=1024;
	/**
	 * Shared by every logging method; each checks for null first, so while it is unset only the
	 * System.out/err prints appear.
	 */
	public static SystemLogText logText=null;
	
	
	public static void setLogText(SystemLogText logText) {
		file_download.logText = logText;
	}
	
	/**
	 * Measures the partition holding "mytv.ini" in the working directory; File.getFreeSpace
	 * returns 0 when that path names no partition, which yields false.
	 */
	public static boolean hasEnoughSpace() {
		float GBs = 0;
		File file = new File("mytv.ini");
		
		double underLimit=4.0;
		
		// Example: 5,368,709,120 free bytes divided by 1024 three times gives 5.0 GB, which is at
		// least the 4.0 limit, so true.
		GBs = file.getFreeSpace()/1024.0f/1024.0f/1024.0f;
		boolean has = true;
		if (GBs<underLimit) has=false;
		
		return has;
	}
	
	
	/**
	 * Same test for a caller-chosen path, with the limit given in whole GB.
	 */
	public static boolean hasEnoughSpace(String path,int underLimit) {
		float GBs = 0;
		File file = new File(path);
				
		GBs = file.getFreeSpace()/1024.0f/1024.0f/1024.0f;
		boolean has = true;
		if (GBs<underLimit)
			has=false;
		
		return has;
	}
	
	/**
	 * Returns null on any failure, including a missing header, since parsing null throws and lands
	 * in the catch.
	 */
	public static Date remoteFileModifyTime(String fileUrl) {
		Date remoteDate=null;
		try {
		  URL url = new URL(fileUrl);

		  URLConnection conn = url.openConnection();
		  conn.setConnectTimeout(10000);

		  //Get the modification date.
		  String lastModified = conn.getHeaderField("Last-Modified");
		  // English locale is needed so day and month names in the HTTP date format parse
		  // regardless of the JVM default.
		  SimpleDateFormat formatter =
		      new SimpleDateFormat("E, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		  remoteDate = formatter.parse(lastModified);
		
		}
		catch (Exception e) {
			System.err.println("bifra_libs::file_download::remote_file_modify_time::"+e.getMessage() );
		}

		return remoteDate;

	}
	
	
	
	/**
	 * getContentLength gives -1 when the length is unknown or above Integer.MAX_VALUE; that -1
	 * passes through, while an IOException yields 0.
	 */
	public static int getRemoteFileSize(String fileUrl)   {
		int remoteSize=0;
		
		try {
			URL url = new URL(fileUrl);
			URLConnection conn = url.openConnection();
			remoteSize=conn.getContentLength();
			if(remoteSize >= 0) {
			    InputStream input = conn.getInputStream();
			    input.close();
			}
			} catch(IOException e) {
				  remoteSize=0;
				  if (logText!=null) {
					  logText.logError("file_download.remote_file_size.exception:"+e.getMessage() );
			    }
			}
		 
		return remoteSize;
	}

	
	/**
	 * Lombok lets the checked Exception from a failed decode escape without a throws clause.
	 */
	@SneakyThrows
	public static boolean downloadFromUrl(String fileUrl, String path) {
		boolean ok = false;
		
		if (logText!=null) logText.logInfo("file_download checking url:"+fileUrl);
		
		if(urlExists(fileUrl)) {
			if (logText!=null) logText.logInfo("file_download url exists ");
			int slashPosition=fileUrl.lastIndexOf('/');
			int dotPosition=fileUrl.lastIndexOf('.');
			String fileName=fileUrl.substring(slashPosition+1);
			
			//filename is in UTF-8, change to native
			try {
				fileName=URLDecoder.decode(fileName, "UTF-8");
				if (logText!=null) logText.logInfo("file_download file name change to "+fileName);
			} catch (Exception e) {
				if (logText!=null) logText.logError("Error file charset converting "+e.getMessage());
				System.err.println("Error file charset converting "+e.getMessage());
				throw new Exception("Error file charset converting:"+e.getMessage());
			}

			// Requires a dot past index 0 in the URL and a slash that is not the last character,
			// so the name is non-empty.
			if((dotPosition>=1) && (slashPosition>=0 && slashPosition<fileUrl.length()-1))
			{
				file_download.downloadFile(fileUrl, fileName,  path) ;
				ok=true;
			}
			else {
				if (logText!=null) logText.logError("file_download path or filename not found");
				System.err.println("path or file name.");
			}
		}
		else {
			if (logText!=null) logText.logError("file_download file not found On URL");

			System.out.println("File not found on URL");
		}

		return ok;
	}
	
	
	/**
	 * Downloads only when the remote size is positive; -1 or 0 returns false without opening a
	 * file. A null frame throws inside the loop, which the catch turns into false.
	 */
	public static boolean downloadFile(String fileUrl, String fileName, String path, DialogFrame  frame) {
		boolean ok=false;
		final int BUFFER = 1024;
		OutputStream os=null;
		URLConnection URLConn = null; 
		if (logText!=null) logText.logInfo("fileUrl Url:"+fileUrl+" to local file:"+fileName+" to path:"+path);
		InputStream is = null;
		try{

			if (logText!=null) logText.logInfo("File size checking");
			int total=0;
			int size=getRemoteFileSize(fileUrl);
			// 1,572,864 bytes logs as 1.50 MB.
			float sizeMb=((float)size/KILOBYTE)/KILOBYTE;

			if (logText!=null)  logText.logInfo("File size is "+size+" "+String.format("%.2f",sizeMb));

			if(size>0){
				if (logText!=null)  logText.logInfo("Remote file size is "+String.format("%.2f",sizeMb)+"MB");

				int bytesRead=0;
				URL url = new URL(fileUrl);
				// The target is created or truncated before the connection opens, so a connection
				// failure still leaves an empty file.
				os = new BufferedOutputStream(new FileOutputStream(targetFile(path, fileName)));
				URLConn = url.openConnection();
				is = URLConn.getInputStream();
				byte[] buffer = new byte[BUFFER];
		
				// Example: size 2,621,440 gives maxKb 2560; after 1,310,720 bytes kb is 1280 and
				// progress 50.
				int maxKb=size/KILOBYTE;
				int kb=0;
				int p=0;
				
				while((bytesRead = is.read(buffer)) != -1)
				{
					os.write(buffer, 0, bytesRead);
					total += bytesRead;
					kb=total/KILOBYTE;
					// Files under 1 KB give maxKb 0, so progress is fixed at 100 instead of
					// dividing by zero.
					p=maxKb > 0 ? (kb*100)/maxKb : 100;
					frame.setProgress(p);
					frame.setMessage("Downloading "+kb+"/"+maxKb+"Kbytes");
				}
				if (logText!=null) logText.logInfo("fileUrl file downloaded successfully");
				System.out.println("Downloaded Successfully.");
				if (logText!=null)  logText.logInfo("fileUrl File name:"+fileName+" N.bytes:" + total);
				System.out.println("File name:\""+fileName+"\"\nNo ofbytes :" + total );
				ok=true;
			}
			else{
				if (logText!=null) logText.logError("Download file size not resolved truely");
				ok = false;
			}
		}
		catch (Exception e)
		{
			if (logText!=null) logText.logError("fileUrl file download error:"+e.getMessage());
		}
		finally {
			try {
				// Closing the BufferedOutputStream flushes its last bytes; a close failure is only
				// logged and does not change the returned flag.
				if (is != null) is.close();
				if (os != null) os.close();
			} catch (Exception e) { 
				if (logText!=null) logText.logError("fileUrl file download final error:"+e.getMessage());
			}
		}

		return ok;

	}


	
	/**
	 * Copies until end of stream with no size check or progress; true only after the whole copy,
	 * false on any exception.
	 */
	public static boolean downloadFile(String fileUrl, String fileName, String path) {
		boolean ok=false;
		final int BUFFER = 1024;
		OutputStream os=null;
		URLConnection URLConn = null; 
		if (logText!=null) logText.logInfo("fileUrl Url:"+fileUrl+" to local file:"+fileName+" to path:"+path);
		InputStream is = null;
		try{

				int total=0;
				int bytesRead=0;
				URL url = new URL(fileUrl);
				os = new BufferedOutputStream(new FileOutputStream(targetFile(path, fileName)));
				URLConn = url.openConnection();
				is = URLConn.getInputStream();
				byte[] buffer = new byte[BUFFER];
		
				while((bytesRead = is.read(buffer)) != -1)
				{
					os.write(buffer, 0, bytesRead);
					total += bytesRead;
				}
				if (logText!=null) logText.logInfo("fileUrl file downloaded successfully");
				System.out.println("Downloaded Successfully.");
				if (logText!=null)  logText.logInfo("fileUrl File name:"+fileName+" N.bytes:" + total);
				System.out.println("File name:\""+fileName+"\"\nNo ofbytes :" + total );
				ok=true;
		}
		catch (Exception e)
		{
			if (logText!=null) logText.logError("fileUrl file download error:"+e.getMessage());
		}
		finally {
			try {
				if (is != null) is.close();
				if (os != null) os.close();
			} catch (Exception e) { 
				if (logText!=null) logText.logError("fileUrl file download final error:"+e.getMessage());
			}
		}

		return ok;

	}
	
	/**
	 * Both paths are canonicalized so "..", "." and links resolve first. Example: path "dl" with
	 * name "../a.txt" lands outside dl and throws; callers catch this and return false.
	 */
	private static File targetFile(String path, String fileName) throws IOException {
		File base = new File(path+File.separator).getCanonicalFile();
		File target = new File(path+File.separator+fileName).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath()) || target.equals(base))
			throw new IOException("File name resolves outside of download folder: "+fileName);
		return target;
	}
	
	/**
	 * Builds the OS-specific path prefix for the given folder name.
	 * @return the prefix, or null if the OS is not recognized
	 */
	public static String getOsPathPrefix(String prefix) {
		
		String os = System.getProperty("os.name");
		String path=null;
		// Exact string comparison, so names such as "Windows 10" fall through every test.
		if(os.equals("Linux"))
			path=prefix+"/";
		if(os.equals("Windows 7"))
			path=".\\"+prefix+"\\";
		if(os.equals("Windows XP"))
				path=".\\"+prefix+"\\";
		
			return path;
	}
	
	public static boolean urlExists(String URLName){

		boolean exist=false;
	    // Null or empty names are rejected before any connection is attempted.
	    if(URLName==null || URLName.equals("")) return false;

		try
		{
			// This setting is static and applies to every HttpURLConnection in the JVM; here a
			// redirect response counts as not existing.
			HttpURLConnection.setFollowRedirects(false);
			// A non-HTTP URL such as file: fails this cast, and the catch reports false.
			HttpURLConnection con =
			   (HttpURLConnection) new URL(URLName).openConnection();
			con.setRequestMethod("HEAD");
			exist = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			exist= false;
		}
		
		return exist;
	}

}
