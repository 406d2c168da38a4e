/*
 * Formats a server time in seconds as yyyy-MM-dd HH:mm text in the default time zone, e.g. 60
 * gives 1970-01-01 00:01 in UTC.
 */
package com.alvetor.terminal.sns.chinaface.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CalenderHelp {

	/**
	 * 把服务器的时间（秒）转为显示的日期
	 */
	public static String getFormattedDateline(long dateline) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(dateline * 1000L));
	}
}
