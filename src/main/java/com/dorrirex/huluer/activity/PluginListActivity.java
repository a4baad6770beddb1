/*
 * Lists the plugins added to the current account. onCreate opens the local database and starts
 * GetPluginsHttp on a new thread. Its reply reaches handler as a list of ids, each resolved to a
 * Plugin through DBManager in the same order. MyAdapter reads the plugins list directly, so
 * handler rebuilds that list and calls notifyDataSetChanged. The database stays open for the
 * screen's lifetime and is closed in onDestroy.
 */
package com.dorrirex.huluer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.database.DBManager;
import com.dorrirex.huluer.entity.Plugin;
import com.dorrirex.huluer.https.GetPluginsHttp;
import com.dorrirex.huluer.tools.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的插件：列出账号已添加的插件，点击打开插件页面
 */
public class PluginListActivity extends Activity implements AdapterView.OnItemClickListener {
	private RelativeLayout back;
	private ListView lv;
	private Context context;
	private DBManager dbManager;
	/**
	 * Shared by the adapter and the click handler, so list positions index it directly.
	 */
	private List<Plugin> plugins = new ArrayList<Plugin>();
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_list);
		context = this;
		dbManager = new DBManager(this);
		dbManager.openDatabase();
		back = (RelativeLayout) findViewById(R.id.back);
		lv = (ListView) findViewById(R.id.listview);
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new Thread(new GetPluginsHttp(HuluApplication.userid, handler)).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Other replies, or one with a null obj, leave the current list as it is.
			if (msg.what == 101 && msg.obj != null) {
				List<String> ids = (List<String>) msg.obj;
				// Cleared first so a repeated reply replaces the rows instead of appending
				// duplicates.
				plugins.clear();
				for (int i = 0; i < ids.size(); i++) {
					plugins.add(dbManager.findPlugin(ids.get(i)));
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, WebViewActivity.class);
		// where 2 and the plugin's durl are handed to WebViewActivity unchanged.
		intent.putExtra("where", 2);
		intent.putExtra("url", plugins.get(position).getDurl());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbManager.closeDatabase();
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return plugins.size();
		}

		@Override
		public Plugin getItem(int position) {
			return plugins.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only their name and icon are rewritten.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.plugin_list_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			Plugin p = plugins.get(position);
			name.setText(p.getNa());
			// The icon path is appended to a fixed base URL.
			Tools.displayImageView(icon, "http://api.vendor.example/" + p.getIc());
			return convertView;
		}
	}
}
