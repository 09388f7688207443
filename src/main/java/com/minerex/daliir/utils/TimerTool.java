package com.minerex.daliir.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimerTool {

	/**
	 * Formats a millisecond timestamp in the local time zone, e.g. "2016-05-04 13:08:09".
	 */
	public static String formatTimeStamp(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date(time));
	}
}
