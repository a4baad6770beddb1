/*
 * Builds a title-less window from a shared layout whose back view finishes the screen; subclasses
 * reach its title view and content area after super.onCreate has run.
 */
package com.dorrirex.huluer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dorrirex.huluer.R;

/**
 * 带返回栏的页面基类：子类用 addContentView(int) 填充内容区，用 title 设置标题
 */
public class BaseActivity extends Activity {
	protected TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_activity);
		title = (TextView) findViewById(R.id.title);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void addContentView(int layoutResID) {
		// Depends on the layout set in onCreate; inflating with the container as root attaches the
		// new views to it directly.
		getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.content));
	}
}
