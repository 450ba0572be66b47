/*
 * Converts between millisecond durations and colon-separated h:m:s text, and shortens duration
 * strings for display.
 */
package com.pelrozo.dlna.ctrl.presenter;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Utility class to format duration in milliseconds */
public class TimeFormat {
	private static String className = TimeFormat.class.getName();
	private static Logger logger = Logger.getLogger(className);
	private static int millisPerHour = 1000 * 60 * 60;
	private static int millisPerMinute = 1000 * 60;
	private static int millisPerSecond = 1000;

	/**
	 * Builds h:mm:ss with unpadded hours, adding a two-digit hundredths fraction only when
	 * milliseconds remain. For example, 3723450 splits into 1 h, 2 min, 3 s and 450 ms, giving
	 * "1:02:03.45". A remainder of 45 ms gives ".04", and 0 gives "0:00:00".
	 */
	public static String formatMillis(long millis) {
		StringBuilder sb = new StringBuilder();
		sb.append(millis / millisPerHour);
		sb.append(':');
		int part = (int)((millis % millisPerHour) / millisPerMinute);
		if( part < 10 ) {
			sb.append('0');
		}
		sb.append(part);
		sb.append(':');
		part = (int)((millis % millisPerMinute) / millisPerSecond);
		if( part < 10 ) {
			sb.append('0');
		}
		sb.append(part);
		part = (int)(millis % millisPerSecond);
		if( part != 0 ) {
			if( part < 10 ) {
				sb.append(".00");
			}
			else if( part < 100 ) {
				sb.append(".0" + part / 10);
			}
			else {
				sb.append("." + part / 10);
			}
		}
		return sb.toString();
	}

	/**
	 * Folds the fields base 60 from left to right, then scales to milliseconds. For example,
	 * "1:02:03" gives (1*60+2)*60+3 = 3723 s, so 3723000, and "2:05" gives 125000. A non-numeric
	 * field throws NumberFormatException to the caller.
	 */
	public static long hmsToMillis(String hms) {
		StringTokenizer tokenizer = new StringTokenizer(hms, ":");
		int counter = 0;
		String[] bits = new String[3];
		while(tokenizer.hasMoreTokens()) {
			bits[counter++] = tokenizer.nextToken();
		}
		long millis = 0l;
		for(int i=0; i < counter; i++) {
			millis = (60 * millis) + Integer.parseInt(bits[i]);
		}
		return millis * 1000;
	}

	/**
	 * Expects h:m:s with an optional "." part, whose digits are added as they stand to the
	 * millisecond total. For example, "1:02:03.250" gives 3723*1000+250 = 3723250. Parse errors
	 * are logged, not thrown.
	 */
	public static long hmsfToMillis(String hmsf) {
		int millis = 0;
		try {
			// parse for fractions
			int f = 0;
			int i = hmsf.indexOf('.');
			if( i != -1 ) {
				String ff = hmsf.substring(i + 1);
				f = Integer.parseInt(ff);
				hmsf = hmsf.substring(0, i);
			}
			// parse for hours, minutes and seconds
			StringTokenizer tokenizer = new StringTokenizer(hmsf, ":");
			int counter = 0;
			String[] bits = new String[3];
			while(tokenizer.hasMoreTokens()) {
				bits[counter++] = tokenizer.nextToken();
			}
			millis = Integer.parseInt(bits[0]);
			millis = (60 * millis) + Integer.parseInt(bits[1]);
			millis = (60 * millis) + Integer.parseInt(bits[2]);
			millis = 1000 * millis + f;
		} catch (NumberFormatException e) {
			logger.log(Level.WARNING, "hmsfToMillis(String hmsf)" + e.getMessage());
		}
		return millis;
	}

	/**
	 * Drops a leading "0:" and the last four characters: "0:03:25.000" becomes "03:25" and
	 * "1:03:25.000" becomes "1:03:25". Null or too-short input is logged and returns "00:00.0".
	 */
	public static String trimDuration(String duration) {
		String value = "00:00.0";
		try {
			int o = duration.startsWith("0:") ? 2 : 0;
			value = duration.substring(o, duration.length() - 4);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "trim(String duration)" + e.getMessage(), e);
		}
		return value;
	}
}
