package com.dorrirex.huluer.adapter;

import android.content.Context;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.entity.P2PDevice;

import java.util.List;

/** The online devices of the centre carousel: rows from horizontallistview_item2. */
public class HorizontalListViewAdapter2 extends HorizontalListViewAdapter {

	public HorizontalListViewAdapter2(Context context, List<P2PDevice> list) {
		super(context, list, R.layout.horizontallistview_item2);
	}
}
