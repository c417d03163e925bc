package com.LorreTix.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The current time as text.
 */
public class TimeRender {
	/** Now, formatted with the given SimpleDateFormat pattern. */
	public static String getDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
