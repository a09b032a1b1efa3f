package com.zendetix.listfate.base.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Display text of the times in the feeds.
 */
public class DateFormat {

	/** A time given in milliseconds (as text), as "yyyy-MM-dd HH:mm". */
	public static String formatMilliseconds(String milliseconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long
				.parseLong(milliseconds)));
	}
}
