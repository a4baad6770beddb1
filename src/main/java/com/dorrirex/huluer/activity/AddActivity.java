/*
 * Confirms adding a set of plugins. The starting Intent supplies an int mid, a display name and
 * company, and a list of plugin id strings. Each id is looked up in the local database to show its
 * name in the list. Tapping add joins the ids and runs AddPluginHttp on a new thread, and the
 * handler turns the reply code into a toast. The database is opened in init and closed in
 * onDestroy, so it stays open while the list draws rows.
 */
package com.dorrirex.huluer.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.database.DBManager;
import com.dorrirex.huluer.entity.Plugin;
import com.dorrirex.huluer.https.AddPluginHttp;
import com.dorrirex.huluer.view.MyListView;

import java.util.ArrayList;

public class AddActivity extends Activity implements View.OnClickListener {
	private RelativeLayout back;
	private Button add;
	private int mid;
	private String name;
	private String company;
	private TextView tv_name;
	private TextView tv_company;
	private MyListView lv;
	private ArrayList<String> pids;
	private MyAdapter adapter;
	private DBManager dbManager;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_add);
		context = this;
		try {
			// mid defaults to -1 when the Intent carries no "mid" extra; it is passed unchanged to
			// AddPluginHttp.
			mid = this.getIntent().getIntExtra("mid", -1);
			name = this.getIntent().getStringExtra("name");
			company = this.getIntent().getStringExtra("company");
			pids = this.getIntent().getStringArrayListExtra("pids");
			// init must run before the setText calls because it assigns tv_name and tv_company;
			// any exception here is only printed, leaving the screen partly set up.
			init();
			tv_name.setText(name);
			tv_company.setText(company);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		dbManager = new DBManager(this);
		dbManager.openDatabase();
		back = (RelativeLayout) findViewById(R.id.back);
		add = (Button) findViewById(R.id.add);
		tv_name = (TextView) findViewById(R.id.name);
		tv_company = (TextView) findViewById(R.id.company);
		lv = (MyListView) findViewById(R.id.listview);
		// The adapter holds the same list object that onClick joins, so the rows shown are the ids
		// that get sent.
		adapter = new MyAdapter(this, pids);
		lv.setAdapter(adapter);
		back.setOnClickListener(this);
		add.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbManager.closeDatabase();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:// 添加插件
				// Reply code 1 shows the success toast and closes the screen, and 106 shows the
				// already-added toast; any other code or a null obj does nothing.
				if (msg.obj != null) {
					int z = (Integer) msg.obj;
					if (z == 1) {
						Toast.makeText(context, R.string.add_success, Toast.LENGTH_SHORT).show();
						finish();
					} else if (z == 106) {
						Toast.makeText(context, R.string.already_add, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add:
			// -101 is the userid AddPlanActivity treats as not logged in; here the tap is then
			// ignored with no message.
			if (HuluApplication.userid != -101) {
				StringBuilder sb = new StringBuilder();
				// Joins ids with commas and no trailing separator, e.g. ["3","7","12"] becomes
				// "3,7,12"; an empty list gives "".
				for (int i = 0; i < pids.size(); i++) {
					if (i == 0) {
						sb.append(pids.get(i));
					} else {
						sb.append("," + pids.get(i));
					}
				}
				System.out.println(sb);
				new Thread(new AddPluginHttp(HuluApplication.userid,
						sb.toString(), null, mid, handler)).start();
			}
			break;
		}

	}

	class MyAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<String> pids;

		public MyAdapter(Context context, ArrayList<String> pids) {
			this.context = context;
			this.pids = pids;
		}

		@Override
		public int getCount() {
			return pids.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh and labelled by a database lookup of its id, which needs
			// the database opened in init.
			View view = LayoutInflater.from(context).inflate(
					R.layout.add_plugin_item, null);
			TextView tv_name = (TextView) view.findViewById(R.id.text);
			Plugin plugin = dbManager.findPlugin(pids.get(position));
			tv_name.setText(plugin.getNa());
			return view;
		}

	}
}
