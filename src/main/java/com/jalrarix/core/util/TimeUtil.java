package com.jalrarix.core.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeUtil {

	public static String toDateWithFormat(long seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
	}

	/** The calendar days from start's day to end's day, both included. */
	public static List<Calendar> getBetweenCalendar(long startSeconds, long endSeconds) {
		List<Calendar> days = new ArrayList<Calendar>();
		Calendar day = dayOf(startSeconds);
		Calendar end = dayOf(endSeconds);
		while (!day.after(end)) {
			days.add((Calendar) day.clone());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	private static Calendar dayOf(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000L);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
