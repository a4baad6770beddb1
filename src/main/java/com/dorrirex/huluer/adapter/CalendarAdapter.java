/*
 * Builds a month grid whose rows run Monday to Sunday. getCalendar fills dayNumber with
 * day-of-month strings, padding the first row with the end of the previous month and the last row
 * with the start of the next. getView colours cells inside the month black and padding grey, and
 * draws the selection and today markers from clickTemp and currentFlag. setSeclection only stores
 * the position and does not refresh the list by itself.
 */
package com.dorrirex.huluer.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.calendar.SpecialCalendar;

import java.util.Calendar;

/**
 * 月视图日历：每行从周一到周日，前后补上月和下月的日子
 */
public class CalendarAdapter extends BaseAdapter {

	private Context context;
	private SpecialCalendar sc = new SpecialCalendar();
	private int showYear;
	private int showMonth;
	private int dayOfWeek; // 本月第一天是星期几，周一为1，周日为7
	private int daysOfMonth;
	private String[] dayNumber;
	/**
	 * Stays -1 when the shown month is not the current month, so no cell gets the today ring.
	 */
	public int currentFlag = -1; // 今天所在的格子
	private int clickTemp = -1; // 选中的格子

	/**
	 * Shows year and month directly.
	 */
	public CalendarAdapter(Context context, Resources rs, int year, int month, int day) {
		this.context = context;
		getCalendar(year, month);
	}

	/**
	 * Shows the month jumpMonth months (and jumpYear years) from year_c/month_c.
	 */
	public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear,
			int year_c, int month_c, int day_c) {
		this.context = context;
		// Month offset with carry into the year. For example, month_c 11 and jumpMonth 3 give m =
		// 13, which is February of the next year. Month_c 1 and jumpMonth -1 give m = -1; floorDiv
		// gives -1 and floorMod gives 11, which is December of the previous year.
		int m = month_c - 1 + jumpMonth;
		getCalendar(year_c + jumpYear + Math.floorDiv(m, 12), Math.floorMod(m, 12) + 1);
	}

	private void getCalendar(int year, int month) {
		showYear = year;
		showMonth = month;
		// The shown year's leap flag is also used for the previous month. The previous month of
		// January is December, which is always 31 days, so the flag only matters when the previous
		// month is February of the same year.
		boolean leap = sc.isLeapYear(year);
		daysOfMonth = sc.getDaysOfMonth(leap, month);
		int lastMonthDays = sc.getDaysOfMonth(leap, month == 1 ? 12 : month - 1);
		dayOfWeek = sc.getWeekdayOfMonth(year, month);
		// SpecialCalendar reports Sunday as 0. It is moved to 7 so that dayOfWeek - 1 is the
		// number of padding cells before day 1 in a Monday-first row.
		if (dayOfWeek == 0)
			dayOfWeek = 7;
		// Rounds the padding plus the month's days up to whole weeks. A 31-day month starting on
		// Sunday gives (6 + 31 + 6) / 7 * 7 = 42 cells. A 28-day February starting on Monday gives
		// 28 cells.
		dayNumber = new String[(dayOfWeek - 1 + daysOfMonth + 6) / 7 * 7];
		for (int i = 0; i < dayNumber.length; i++) {
			// Cell i shows day i - (dayOfWeek - 1) + 1. For example, with dayOfWeek 3, cell 2 is
			// day 1 and cell 0 is -1, which wraps to 30 when the previous month has 31 days.
			int d = i - dayOfWeek + 2;
			if (d < 1)
				d += lastMonthDays;
			else if (d > daysOfMonth)
				d -= daysOfMonth;
			dayNumber[i] = String.valueOf(d);
		}
		Calendar c = Calendar.getInstance();
		if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month)
			currentFlag = dayOfWeek - 2 + c.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
		TextView tv = (TextView) convertView.findViewById(R.id.tvtext);
		tv.setText(dayNumber[position]);
		// Covers the same index range that getCalendar filled without wrapping, from the cell of
		// day 1 through the cell of the last day.
		boolean inMonth = position >= dayOfWeek - 1 && position < dayOfWeek - 1 + daysOfMonth;
		// The selected cell is always white, whether it lies inside or outside the month.
		tv.setTextColor(position == clickTemp ? Color.WHITE : inMonth ? Color.BLACK : Color.LTGRAY);
		convertView.findViewById(R.id.circle).setVisibility(position == clickTemp ? View.VISIBLE : View.INVISIBLE);
		convertView.findViewById(R.id.circle2).setVisibility(position == currentFlag ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	/** First day's weekday (Monday 1 … Sunday 7) + 7. */
	public int getStartPositon() {
		// This equals the dayNumber index of day 1 plus 8. getEndPosition keeps the same offset,
		// so end minus start is always daysOfMonth - 1.
		return dayOfWeek + 7;
	}

	public int getEndPosition() {
		return dayOfWeek + 7 + daysOfMonth - 1;
	}

	public String getDateByClickItem(int position) {
		// Returns only the day number, so a padding cell yields the neighbouring month's day with
		// no sign that it lies outside the shown month.
		return dayNumber[position];
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	public void setSeclection(int position) {
		clickTemp = position;
	}
}
