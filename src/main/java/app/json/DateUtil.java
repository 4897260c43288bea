/*
 * Date and time helpers, some taking epoch seconds and others milliseconds. Three SimpleDateFormat
 * patterns are created lazily, cached in static fields and picked by getFormat's type code.
 * toDate, formatDateTime, formatDateFromSeconds and parseDateTime all build on them.
 * formatRelativeTime turns a past date into a label chosen by its age and year: a just-now or
 * minutes label, an optional day prefix with the time, a month-day, or a full date.
 */
package app.json;

import com.torleto.platform.tools.AppLogs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	private static SimpleDateFormat shortDateFormat;
	private static SimpleDateFormat dateFormat;
	private static SimpleDateFormat dateTimeFormat;

	public static boolean isSameDaySeconds(long milliSeconds1, long milliSeconds2) {
		// Equal inputs return true before the positive check, so (0, 0) counts as the same day
		// while (0, 5) does not.
		if (milliSeconds1 == milliSeconds2) {
			return true;
		}
		if (milliSeconds1 <= 0 || milliSeconds2 <= 0) {
			return false;
		}
		Calendar cal1 = Calendar.getInstance();
		// Inputs are seconds and are scaled to milliseconds. Fields are compared in the default
		// time zone.
		cal1.setTimeInMillis(milliSeconds1 * 1000);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(milliSeconds2 * 1000);
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
	}

	public static boolean isSameDayMillis(long milliSeconds1, long milliSeconds2) {
		if (milliSeconds1 == milliSeconds2) {
			return true;
		}
		if (milliSeconds1 <= 0 || milliSeconds2 <= 0) {
			return false;
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(milliSeconds1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(milliSeconds2);
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
	}

	public static long currentSeconds() {
		return currentMillis() / 1000;
	}

	public static Date toDate(long seconds) {
		Date date = null;
		try {
			SimpleDateFormat format = getFormat(0);
			// Round-trips through the full date-time pattern, and any failure returns null.
			date = format.parse(format.format(seconds * 1000));
		} catch (Exception e) {
		}
		return date;
	}

	public static String formatDate(Date date) {
		String result = "";
		if (date == null) {
			return result;
		}
		SimpleDateFormat format = getFormat(2);
		result = format.format(date);
		return result;
	}

	// 1: short date-time, 2: date only, otherwise full date-time
	private static SimpleDateFormat getFormat(int type) {
		switch (type) {
		case 1:
			if (shortDateFormat == null) {
				shortDateFormat = new SimpleDateFormat("yy/M/d H:m");
			}
			return shortDateFormat;
		case 2:
			if (dateFormat == null) {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			}
			return dateFormat;
		default:
			if (dateTimeFormat == null) {
				dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			}
			return dateTimeFormat;
		}
	}

	public static String formatNow() {
		return formatDateTime(new Date());
	}

	public static String formatDateTime(Date date) {
		String result = "";
		if (date == null) {
			return result;
		}
		SimpleDateFormat format = getFormat(0);
		result = format.format(date);
		return result;
	}

	public static String formatDateFromSeconds(long seconds) {
		String result = "";
		// Zero or negative seconds give an empty string.
		if (seconds <= 0) {
			return result;
		}
		Date date = toDate(seconds);
		if (date != null) {
			try {
				SimpleDateFormat format = getFormat(2);
				result = format.format(date);
			} catch (Exception e) {
				AppLogs.logException(e);
			}
		}
		return result;
	}

	public static long currentMillis() {
		return new Date().getTime();
	}

	public static Date parseDateTime(String text) {
		if (text == null) {
			return null;
		}
		Date date = null;
		try {
			SimpleDateFormat format = getFormat(0);
			date = format.parse(text);
		} catch (ParseException e) {
		}
		return date;
	}

	public static String formatRelativeSeconds(long seconds) {
		Date date = toDate(seconds);
		return formatRelativeTime(date);
	}

	public static String formatRelativeTime(Date date) {
		Date today = new Date();
		String result = "";
		if (date != null) {
			// The gap is in whole seconds. A date in the future gives a negative gap and so the
			// first label.
			int gap = (int) ((today.getTime() - date.getTime()) / 1000);
			if (gap < 60) {
				result = "刚刚";
			} else if (gap < 60 * 60) {
				result = gap / 60 + "分钟前";
			} else {
				String dateString;
				String dateType = "HH:mm";
				// Under a day old: the same day-of-month as now shows only the time, otherwise the
				// yesterday prefix is added. For example, 22:00 seen at 08:00 the next day is a
				// gap of 36000 s with a different day, so the prefix is followed by 22:00.
				if (gap < 60 * 60 * 24) {
					if (date.getDate() == today.getDate()) {
						dateString = "";
					} else {
						dateString = "昨天 ";
					}
				} else if (isSameYear(today, date)) {
					// Same year and one to two days old gets the day-before-yesterday prefix with
					// HH:mm. For example, a gap of 100000 s qualifies. Older dates in the same
					// year show only MM-dd.
					if (gap < 60 * 60 * 24 * 2) {
						dateString = "前天 ";
					} else {
						dateType = "MM-dd";
						dateString = "";
					}
				} else {
					dateType = "yyyy-MM-dd";
					dateString = "";
				}
				// A new SimpleDateFormat is built on each call for the chosen pattern.
				result = dateString + new SimpleDateFormat(dateType).format(date);
			}
		}
		return result;
	}

	private static boolean isSameYear(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
	}

	public static long daysBetween(String firstDateStr, String secondDateStr) {
		long days = 0;
		if (firstDateStr == null || firstDateStr.equals("")) {
			return days;
		}
		if (secondDateStr == null || secondDateStr.equals("")) {
			return days;
		}
		Date firstDate = null;
		Date secondDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			firstDate = sdf.parse(firstDateStr);
			secondDate = sdf.parse(secondDateStr);
		} catch (Exception e) {
			AppLogs.logException(e);
			return days;
		}
		// Whole days from the second date to the first, truncated toward zero: a first date nine
		// days later gives 9, and swapped gives -9. Empty or unparseable input returns 0.
		days = (firstDate.getTime() - secondDate.getTime()) / (24 * 60 * 60 * 1000);
		return days;
	}

	public static String addDays(Date date, int number) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int day = cal.get(Calendar.DATE);
		// Calendar is lenient by default, so the sum can pass the month end and roll over: day 30
		// plus 5 in a 31-day month lands on day 4 of the next month.
		cal.set(Calendar.DATE, day + number);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(cal.getTime());
	}
}
