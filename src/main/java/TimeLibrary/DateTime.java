package TimeLibrary;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time helpers. Every method is static, so callers may use them on the class or on an
 * instance.
 */
public class DateTime {

	/*
	 * Today's date, e.g. "2026-12-17"; SystemLogText names each day's log file after it.
	 */
	public static String getCurrentDate() {
		return formatNowWithPattern("yyyy-MM-dd");
	}

	/*
	 * Time of day with milliseconds, e.g. "14:05:09.123".
	 */
	public static String getCurrentTimeMillis() {
		return formatNowWithPattern("HH:mm:ss.SSS");
	}

	public static Date getNow() {
		return new Date();
	}

	public static Date subtractDays(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		return calendar.getTime();
	}

	public static String formatNowWithPattern(String pattern) {
		return new SimpleDateFormat(pattern).format(getNow());
	}
}
