/*
 * Writes timestamped log lines to one text file per day in a log folder, echoes them to the
 * console, and copies error messages to a separate ERRORS.txt in the same folder. The constructors
 * check the folder through FileFolder.checkFolder and create today's file. Before each write,
 * writeLog compares the path built from today's date with currentLogPath and creates a new file
 * when the date has changed. deleteOldLogs removes files older than a given number of days but
 * keeps ERRORS.txt.
 */
package AldaTix;

import TimeLibrary.DateTime;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

public class SystemLogText {

	/**
	 * Holds the latest message passed to logError, with its "ERROR:" prefix; no other method sets
	 * it.
	 */
	public String lastMessage = "";
	String logFolder = "LOGS";

	/**
	 * Set by createLogFile and compared by isLogFileCurrent. It stays null if construction failed
	 * before the file was made, so the next writeLog sees a mismatch and tries creation again.
	 */
	String currentLogPath;
	String errorLogPath;

	public SystemLogText() {
		try {
			System.out.println("Log started");
			FileFolder.checkFolder(logFolder);
			createLogFile();
		} catch (Exception error) {
			System.err.println("ERROR on logging:" + error.getMessage());
		}
	}

	public SystemLogText(String _logFolder) {
		try {
			System.out.println("Log started");
			logFolder = _logFolder;
			FileFolder.checkFolder(logFolder);
			createLogFile();
		} catch (Exception error) {
			System.err.println("ERROR on logging:" + error.getMessage());
		}
	}

	public boolean isLogFileCurrent() {

		String todays_date = DateTime.getCurrentDate();
		String currentLog = "";
		// Only an os.name of exactly "Linux" gets a relative forward-slash path; any other system
		// gets ".\" and backslashes. Every method builds the path this same way, so the strings
		// match character for character.
		String logs_dir = ".\\" + logFolder + "\\";
		if (System.getProperty("os.name").equals("Linux")) {
			logs_dir = logFolder + "/";
		}

		currentLog = logs_dir + todays_date + ".txt";

		// A plain string comparison: once the date changes, the date part of currentLog differs
		// and the result is false.
		if (currentLog.equals(currentLogPath))
			return true;
		else
			return false;

	}

	public void deleteOldLogs(int intervalDays) {

		System.out.println("Log interval checking for " + intervalDays + " days");

		String logs_dir = ".\\" + logFolder + "\\";
		if (System.getProperty("os.name").equals("Linux")) {
			logs_dir = logFolder + "/";
		}

		File logDirectory = new java.io.File(logs_dir);

		File[] fileList = logDirectory.listFiles();

		System.out.println("File list:" + fileList.length + " files found on " + logDirectory.getAbsolutePath());
		for (int i = 0; i < fileList.length; i++) {
			String fileName = fileList[i].getName();
			// ERRORS.txt builds up across days, so it is kept whatever its age.
			if (!fileName.equals("ERRORS.txt")) {
				String fullFilePath = logs_dir + fileName;
				File file = new File(fullFilePath);

				long lastModifiedTime = file.lastModified();

				// The cutoff is now minus intervalDays × 86,400,000 ms; for intervalDays 7 that is
				// 604,800,000 ms before now. With 0, any file last modified before this moment is
				// deleted, today's log included.
				long checkAllowedTime = DateTime.getNow().getTime()
						- (TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS) * intervalDays);

				if (lastModifiedTime < checkAllowedTime) {
					System.out.println("Last modfiy time expired for file = " + file.getName());

					if (file.delete()) {
						System.out.println("File deleted:" + fullFilePath);
					} else {
						System.err.println("File cannot deleted:" + fullFilePath);
					}

				}
			}
		}

		System.out.println("Log interval check completed");

	}

	public void createLogFile() {
		String todays_date = DateTime.getCurrentDate();

		String logs_dir = ".\\" + logFolder + "\\";
		if (System.getProperty("os.name").equals("Linux")) {
			logs_dir = logFolder + "/";
		}
		currentLogPath = logs_dir + todays_date + ".txt";

		File f = new File(currentLogPath);
		// An existing file is reused, so a restart on the same day appends to it.
		if (!f.exists()) {
			try {
				System.out.println("Log file is creating, File:" + currentLogPath);
				f.createNewFile();
			} catch (Exception ex) {
				System.err.println("Log file " + currentLogPath + " could not created, Error:" + ex.getMessage());
				// sneakyThrow lets a checked Exception leave a method that declares none; the
				// constructors and writeLog's outer catch print it instead of passing it on.
				throw sneakyThrow(new Exception("Log file " + currentLogPath + " could not created, Error:" + ex.getMessage()));
			}
		} else {
			System.out.println("File ('" + currentLogPath + "') found");
		}

	}

	public void writeLog(String message) {
		try {

			// This handles a change of date while the process runs, so lines are written to the
			// file for the current day.
			if (!isLogFileCurrent()) {
				System.out.println("Date and current log file is not same, Trying to create log file");
				createLogFile();
			}

			String value = DateTime.getCurrentTimeMillis() + " - " + message;

			System.out.println(value);
			// The file is opened in append mode and closed on every call, also when a write fails.
			// Any failure is only printed and never reaches the caller.
			try (BufferedWriter bw = new BufferedWriter(new FileWriter(currentLogPath, true))) {
				bw.write(value);
				bw.newLine();
			} catch (Exception ex) {
				System.err.println("Error occured when ErrorLog message was added, Level2:" + ex.getMessage());
			}
		} catch (Exception h) {
			System.err.println("Error occured when ErrorLog message was added, Level1:" + h.getMessage());
		}
	}

	public void debugLog(boolean enabled, String message) {
		if (enabled) {
			writeLog("Debug: " + message);
		}
	}

	public void showLog(String message) {
		try {
			String value = DateTime.getCurrentTimeMillis() + " - " + message;
			System.out.println(value);
		} catch (Exception h) {
			System.err.println("Error occured when ErrorLog message was added, Level1::show_log::" + h.getMessage());
		}
	}

	public void logMessage(String message, boolean writeLog) {
		try {
			if (writeLog) {
				writeLog(message);
			} else {
				// Without the flag the line goes only to the console, in the same format showLog
				// uses.
				String value = DateTime.getCurrentTimeMillis() + " - " + message;
				System.out.println(value);
			}
		} catch (Exception h) {
			System.err.println("Error occured when ErrorLog message was added, Level1::show_log::" + h.getMessage());
		}
	}

	public void logInfo(String message) {
		writeLog("INFO:" + message);
	}

	public void logError(String error) {
		String message = "ERROR:" + error;
		lastMessage = message;
		// The message goes to the daily log first; the ERRORS.txt copy below also gets the date,
		// because that file spans many days.
		writeLog(message);
		String logs_dir = ".\\" + logFolder + "\\";
		if (System.getProperty("os.name").equals("Linux")) {
			logs_dir = logFolder + "/";
		}
		errorLogPath = logs_dir + "ERRORS.txt";
		File f = new File(errorLogPath);
		if (!f.exists()) {
			try {
				System.out.println("ERROR Log file is creating,File:" + errorLogPath);
				f.createNewFile();
			} catch (Exception ex) {
				System.err.println("ERROR Log file " + errorLogPath + " could not created, Error:" + ex.getMessage());
			}
		}

		// This checks again because creation above may have failed; any write failure is
		// swallowed.
		if (f.exists()) {
			message = DateTime.getCurrentDate() + " " + DateTime.getCurrentTimeMillis() + " - " + message;
			try (BufferedWriter bw = new BufferedWriter(new FileWriter(errorLogPath, true))) {
				bw.write(message);
				bw.newLine();
			} catch (Exception ex) {
			}
		}

		// The date prefix appears here only when ERRORS.txt existed, because message is reassigned
		// only inside that branch.
		System.err.println(message);

	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
