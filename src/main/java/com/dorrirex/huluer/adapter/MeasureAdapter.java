/*
 * Binds a list of measurement entries to rows of a list view, each row showing a time, a title
 * with an icon, and up to five labelled values. Each row's title and icon come from one of two
 * sources: a fixed schedule icon for the "sch" key, or a plugin row that the shared DBManager
 * finds by the entry's key. Sub-value labels and units come from DBManager lookups, one per sub
 * key. The database is opened once in the constructor and used on the UI thread during every
 * getView call. Recycled rows are cleared by resetViewHolder before being bound again.
 */
package com.dorrirex.huluer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.database.DBManager;
import com.dorrirex.huluer.entity.Measure;
import com.dorrirex.huluer.entity.Plugin;
import com.dorrirex.huluer.entity.PluginSub;
import com.dorrirex.huluer.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MeasureAdapter extends BaseAdapter
{

	/**
	 * Replaced by the constructor argument, so the adapter reads the caller's list and sees any
	 * later changes the caller makes to it.
	 */
	private List<Measure.MeasurePlugin> list = new ArrayList<Measure.MeasurePlugin>();
	private Context context;
	private DBManager dbManager;

	public MeasureAdapter(Context context, List<Measure.MeasurePlugin> list)
	{
		this.context = context;
		this.list = list;
		// Opened here and reused by every getView call for the plugin and sub-plugin lookups.
		dbManager = new DBManager(context);
		dbManager.openDatabase();
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Measure.MeasurePlugin getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * Caches the views of one inflated row in its tag so a recycled row skips the findViewById
	 * calls.
	 */
	public class ViewHolder
	{
		private TextView title, time, num1, num2, num3, num4, num5, tv1, tv2,
				tv3, tv4, tv5;
		private LinearLayout sub1, sub2, sub3, sub4, sub5;
		private ImageView icon;
		private View line1, line2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			// Inflated without a parent, so the item layout's root layout parameters are not
			// applied against the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mainadapter_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv);

			holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			holder.num1 = (TextView) convertView.findViewById(R.id.num1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			holder.num2 = (TextView) convertView.findViewById(R.id.num2);
			holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
			holder.num3 = (TextView) convertView.findViewById(R.id.num3);
			holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
			holder.num4 = (TextView) convertView.findViewById(R.id.num4);
			holder.tv5 = (TextView) convertView.findViewById(R.id.tv5);
			holder.num5 = (TextView) convertView.findViewById(R.id.num5);

			holder.sub1 = (LinearLayout) convertView.findViewById(R.id.sub1);
			holder.sub2 = (LinearLayout) convertView.findViewById(R.id.sub2);
			holder.sub3 = (LinearLayout) convertView.findViewById(R.id.sub3);
			holder.sub4 = (LinearLayout) convertView.findViewById(R.id.sub4);
			holder.sub5 = (LinearLayout) convertView.findViewById(R.id.sub5);

			holder.line1 = convertView.findViewById(R.id.line1);
			holder.line2 = convertView.findViewById(R.id.line2);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
			// Needed because later steps set time, lines and sub rows only in some cases; without
			// the reset a recycled row would keep the previous row's values.
			resetViewHolder(holder);
		}
		try
		{
			// The pattern has no date part and uses the device's default time zone, so only the
			// local hour and minute of an instant are shown.
			final SimpleDateFormat f = new SimpleDateFormat("HH:mm");
			// 头部时间设置,最新时间或者时间提醒中的选中时间
			if (list.get(position).getTag() == 2 || (list.get(position).getTag() == 3))
			{

				// The time string holds epoch seconds, so it is multiplied by 1000 for
				// milliseconds; for example "3600" becomes 3600000 ms, which prints as 01:00 in a
				// UTC zone. A non-numeric value throws NumberFormatException, which the catch
				// below absorbs.
				java.util.Date date = new Date(
						Long.parseLong(list.get(position).getTime()) * 1000);
				holder.time.setText(f.format(date));
			}

			// Tag 2 shows the first divider and any other tag shows the second, so exactly one
			// divider is visible on every row that gets this far.
			if (list.get(position).getTag() == 2)
			{
				holder.line1.setVisibility(View.VISIBLE);
				holder.line2.setVisibility(View.GONE);
			} else
			{
				holder.line1.setVisibility(View.GONE);
				holder.line2.setVisibility(View.VISIBLE);
			}

			// Schedule entries are drawn from the entry's own text; every other key needs a
			// database lookup for its name and icon.
			if (list.get(position).getKey().equals("sch"))
			{
				// 判断是否是时间提醒
				holder.title.setText(list.get(position).getText());
				holder.icon.setImageDrawable(context.getResources().getDrawable(
						R.drawable.schedule));

				// A begin time overrides the header time set above; empty values and the literal
				// text "null" are both treated as absent.
				if (list.get(position).getBt() != null
						&& !list.get(position).getBt().equals("")
						&& !list.get(position).getBt().equals("null"))
				{
					Date date = new Date(Long.parseLong(list.get(position)
							.getBt()) * 1000);
					// A begin time at local midnight, formatted as "00:00", is shown as the
					// all-day label instead of a clock time.
					if (f.format(date).equals("00:00"))
					{
						holder.time
								.setText(context.getResources().getString(
										R.string.allday));
					} else
					{
						holder.time.setText(f.format(date));
					}
				}
			} else
			{
				// findPlugin never returns null: for a key with no valid row the title is left
				// blank and the icon URL ends in "null".
				Plugin p = dbManager.findPlugin(list.get(position).getKey());
				// The icon path from the plugin row is appended to a fixed base URL and loaded by
				// the shared image helper.
				holder.title.setText(p.getNa());
				Tools.displayImageView(holder.icon, "http://api.vendor.example/"
						+ p.getIc());
			}
			// The three lists run in parallel, so index i addresses the container, label and value
			// of the i-th sub row.
			List<LinearLayout> subs = new ArrayList<LinearLayout>();
			subs.add(holder.sub1);
			subs.add(holder.sub2);
			subs.add(holder.sub3);
			subs.add(holder.sub4);
			subs.add(holder.sub5);

			List<TextView> tvs = new ArrayList<TextView>();
			tvs.add(holder.tv1);
			tvs.add(holder.tv2);
			tvs.add(holder.tv3);
			tvs.add(holder.tv4);
			tvs.add(holder.tv5);

			List<TextView> nums = new ArrayList<TextView>();
			nums.add(holder.num1);
			nums.add(holder.num2);
			nums.add(holder.num3);
			nums.add(holder.num4);
			nums.add(holder.num5);

			if (list.get(position).getList() != null)
			{
				List<Measure.MeasurePluginSub> measureSubs = list.get(position).getList();
				List<PluginSub> pluginSubs = new ArrayList<PluginSub>();
				// Builds one plugin-sub record per measured sub, keeping the same order, so index
				// i of both lists refers to the same sub key.
				for (int i = 0; i < measureSubs.size(); i++)
				{
					Measure.MeasurePluginSub measureSub = measureSubs.get(i);
					PluginSub pluginSub = dbManager.findPluginSub(measureSub
							.getKey());
					pluginSubs.add(pluginSub);
				}
				// Only five slots exist; at a sixth sub, subs.get(5) throws, and the catch ends
				// binding with the first five slots already filled.
				for (int i = 0; i < pluginSubs.size(); i++)
				{
					// Subs whose looked-up title is null or empty stay hidden, so they take no
					// space in the row.
					if (pluginSubs.get(i).getTi() != null
							&& !pluginSubs.get(i).getTi().equals(""))
					{
						subs.get(i).setVisibility(View.VISIBLE);

						tvs.get(i).setText(pluginSubs.get(i).getTi());
						// The unit is appended without a space, so num "12" with unit "cm" shows
						// "12cm"; a missing value shows a bare "0" with no unit.
						if (measureSubs.get(i).getNum() != null
								&& !measureSubs.get(i).getNum().equals("")
								&& !measureSubs.get(i).getNum().equals("null"))
						{
							nums.get(i)
									.setText(
											measureSubs.get(i).getNum()
													+ pluginSubs.get(i).getUn());
						} else
						{
							nums.get(i).setText("0");
						}
					} else
					{
						subs.get(i).setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e)
		{
			// Any exception leaves the row partly bound; it is still returned, so the list keeps
			// drawing.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Restores every view that getView sets to a blank, hidden state, including both dividers and
	 * all five sub rows.
	 */
	protected void resetViewHolder(ViewHolder holder)
	{
		holder.time.setText(null);
		holder.title.setText(null);
		holder.num1.setText(null);
		holder.num2.setText(null);
		holder.num3.setText(null);
		holder.num4.setText(null);
		holder.num5.setText(null);
		holder.tv1.setText(null);
		holder.tv2.setText(null);
		holder.tv3.setText(null);
		holder.tv4.setText(null);
		holder.tv5.setText(null);
		holder.sub1.setVisibility(View.GONE);
		holder.sub2.setVisibility(View.GONE);
		holder.sub3.setVisibility(View.GONE);
		holder.sub4.setVisibility(View.GONE);
		holder.sub5.setVisibility(View.GONE);
		holder.icon.setImageDrawable(null);

		holder.line1.setVisibility(View.GONE);
		holder.line2.setVisibility(View.GONE);
	}
}
