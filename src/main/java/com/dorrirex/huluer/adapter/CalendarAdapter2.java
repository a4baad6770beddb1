/*
 * One-week strip of the calendar. The constructor computes firstDay, the day of the month shown in
 * row week's Monday cell, and fills seven day numbers, wrapping into the neighbouring months.
 * getView marks in-month cells, the selection and today the same way the month grid does, and also
 * stores today's ring view in the static circle2 so other code can recolour it. getStartPositon
 * and getEndPosition give the 1-based span of the row's cells that belong to the month.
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
import com.dorrirex.huluer.view.MyCircle2;

import java.util.Calendar;

/**
 * 周视图日历：某月第week行（从1算起），周一到周日
 */
public class CalendarAdapter2 extends BaseAdapter {

	/** 今天的圆环，换肤时改颜色 */
	public static MyCircle2 circle2;
	private Context context;
	private SpecialCalendar sc = new SpecialCalendar();
	private int showYear;
	private int showMonth;
	private int firstDay; // 本行第一格是本月第几天（可小于1）
	private int daysOfMonth;
	private String[] dayNumber = new String[7];
	private int currentFlag = -1;
	private int clickTemp = -1;

	public CalendarAdapter2(Context context, Resources rs, int year, int month, int week) {
		this.context = context;
		showYear = year;
		showMonth = month;
		boolean leap = sc.isLeapYear(year);
		daysOfMonth = sc.getDaysOfMonth(leap, month);
		int lastMonthDays = sc.getDaysOfMonth(leap, month == 1 ? 12 : month - 1);
		int dayOfWeek = sc.getWeekdayOfMonth(year, month);
		if (dayOfWeek == 0)
			dayOfWeek = 7;
		// For a month starting on Wednesday (3), week 1 gives 0 - 3 + 2 = -1, so the Monday and
		// Tuesday cells wrap to the previous month and Wednesday is day 1. Week 2 gives 7 - 3 + 2
		// = 6.
		firstDay = (week - 1) * 7 - dayOfWeek + 2;
		for (int i = 0; i < 7; i++) {
			int d = firstDay + i;
			if (d < 1)
				d += lastMonthDays;
			else if (d > daysOfMonth)
				d -= daysOfMonth;
			dayNumber[i] = String.valueOf(d);
		}
		Calendar c = Calendar.getInstance();
		if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month)
			currentFlag = c.get(Calendar.DAY_OF_MONTH) - firstDay;
	}

	@Override
	public int getCount() {
		return 7;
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
		// Converts the 1-based bounds to 0-based positions.
		boolean inMonth = position >= getStartPositon() - 1 && position <= getEndPosition() - 1;
		tv.setTextColor(position == clickTemp ? Color.WHITE : inMonth ? Color.BLACK : Color.LTGRAY);
		convertView.findViewById(R.id.circle).setVisibility(position == clickTemp ? View.VISIBLE : View.INVISIBLE);
		View ring = convertView.findViewById(R.id.circle2);
		ring.setVisibility(position == currentFlag ? View.VISIBLE : View.INVISIBLE);
		if (position == currentFlag)
			circle2 = (MyCircle2) ring;
		return convertView;
	}

	/** 1-based first cell of the row that belongs to the month. */
	public int getStartPositon() {
		// For example, firstDay -1 gives max(1, 3) = 3, the Wednesday cell; a row starting inside
		// the month gives 1.
		return Math.max(1, 2 - firstDay);
	}

	/** 1-based last cell of the row that belongs to the month. */
	public int getEndPosition() {
		// For example, a 30-day month with firstDay 27 gives min(7, 4) = 4, so Thursday is the
		// last in-month cell.
		return Math.min(7, daysOfMonth - firstDay + 1);
	}

	public String getDateByClickItem(int position) {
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
