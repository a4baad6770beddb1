/*
 * Gregorian calendar helpers used by both calendar adapters: a leap-year test, month lengths, and
 * the weekday of a month's first day.
 */
package com.dorrirex.huluer.calendar;

import java.util.Calendar;

/**
 * 日历工具类：闰年、某月天数、某月第一天是星期几
 */
public class SpecialCalendar {

	public boolean isLeapYear(int year) {
		// Century years must also divide by 400: 1900 is not a leap year, 2000 is.
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	public int getDaysOfMonth(boolean isLeapyear, int month) {
		switch (month) {
		case 2:
			return isLeapyear ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}

	/**
	 * Weekday of the month's first day, 0 = Sunday … 6 = Saturday.
	 */
	public int getWeekdayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// clear drops the current time's fields, so only the date set next affects the result.
		// Calendar months are 0-based, hence month - 1. DAY_OF_WEEK runs from 1 for Sunday, so
		// subtracting 1 gives Sunday 0.
		cal.clear();
		cal.set(year, month - 1, 1);
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
