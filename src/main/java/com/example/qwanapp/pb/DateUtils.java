/*
 * Formats a Date as year-month-day text, using a fresh formatter on each call.
 */
package com.example.qwanapp.pb;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils
{
	public static String dateToString(Date date)
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
