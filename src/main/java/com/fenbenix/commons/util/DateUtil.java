/*
 * Formats with a new SimpleDateFormat on each call; a null date gives null.
 */
package com.fenbenix.commons.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {
	private DateUtil() {
	}

	public static String formatByPattern(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}
}
