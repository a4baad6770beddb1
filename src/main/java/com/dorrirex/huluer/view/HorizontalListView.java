package com.dorrirex.huluer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** A horizontal AdapterView; the platform's Gallery lays the rows out side by side. */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
