/*
 * List adapter over P2PDevice objects that shows each device's name in a row. The row layout is
 * chosen at construction: the public constructor uses horizontallistview_item, and the
 * package-private one lets a subclass in this package supply another layout. The list is stored as
 * given, so changes to it show only after the list view refreshes.
 */
package com.dorrirex.huluer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.entity.P2PDevice;

import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter {
	private Context context;
	private List<P2PDevice> list;
	private int layout;

	public HorizontalListViewAdapter(Context context, List<P2PDevice> list) {
		this(context, list, R.layout.horizontallistview_item);
	}

	/**
	 * The layout passed in must contain a TextView with id name, because getView casts and fills
	 * it on every row.
	 */
	HorizontalListViewAdapter(Context context, List<P2PDevice> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent without attaching applies the row's layout parameters while
			// leaving attachment to the list.
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(list.get(position).getName());
		return convertView;
	}
}
