/*
 * Shows the device model catalogue and opens the add flow that matches the chosen model's type.
 * GetModelsHttp runs on a background thread while a progress dialog is shown; the handler
 * dismisses the dialog and refills the list the adapter shares. Type 1 goes to AddActivity, or to
 * SetIdActivity first when the user's Co value is empty. Type 2 goes to CaptureActivity, and type
 * 3 to BluetooothActivity with the model's D1 value as its script URL. Every route passes pids,
 * mid, name and company, except the SetIdActivity route.
 */
package com.dorrirex.huluer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.adapter.ModelAdapter;
import com.dorrirex.huluer.entity.Model;
import com.dorrirex.huluer.https.GetModelsHttp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DeviceListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private RelativeLayout back;
	private ListView lv;
	/**
	 * The adapter reads this same list object, so it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<Model> models = new ArrayList<Model>();
	private ModelAdapter modelAdapter;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_list);
		init();
		
		modelAdapter = new ModelAdapter(this, models);
		lv.setAdapter(modelAdapter);
		new Thread(new GetModelsHttp(null, handler)).start();
	}
	
	private void init() {
		// Shown before the request starts and dismissed on either a 101 or a 102 reply.
		progressDialog = new ProgressDialog(this, 0);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.show();
		
		lv = (ListView) findViewById(R.id.listview);
		back = (RelativeLayout) findViewById(R.id.back);
		lv.setOnItemClickListener(this);
		back.setOnClickListener(this);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				progressDialog.dismiss();
				if (msg.obj != null) {
					models.clear();
					// Replaces the whole list, so a reload never duplicates entries; a 101 with a
					// null obj leaves the old list as it is.
					models.addAll((Collection<Model>) msg.obj);
					modelAdapter.notifyDataSetChanged();
				}
				break;
			case 102:
				progressDialog.dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int type = modelAdapter.getItem(position).getTy();
		if (type == 1) {
			// A null or empty Co sends the user to SetIdActivity without model extras, and the
			// model is not opened.
			if (HuluApplication.user.getCo() == null || HuluApplication.user.getCo().equals("")) {
				Intent intent = new Intent(this, SetIdActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this,AddActivity.class);
				intent.putStringArrayListExtra("pids", (ArrayList<String>)modelAdapter.getItem(position).getPids());
				intent.putExtra("mid", modelAdapter.getItem(position).getId());
				intent.putExtra("name", modelAdapter.getItem(position).getMon());
				intent.putExtra("company", modelAdapter.getItem(position).getCpn());
				startActivity(intent);
			}
		} else if (type == 2) {
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putStringArrayListExtra("pids", (ArrayList<String>)modelAdapter.getItem(position).getPids());
			intent.putExtra("mid", modelAdapter.getItem(position).getId());
			intent.putExtra("name", modelAdapter.getItem(position).getMon());
			intent.putExtra("company", modelAdapter.getItem(position).getCpn());
			startActivity(intent);
		} else if (type == 3) {
			// BluetooothActivity needs the url extra; it takes the substring after the last "/" of
			// it in onCreate. Types other than 1, 2 and 3 are ignored.
			Intent intent = new Intent(this, BluetooothActivity.class);
			intent.putStringArrayListExtra("pids", (ArrayList<String>)modelAdapter.getItem(position).getPids());
			intent.putExtra("mid", modelAdapter.getItem(position).getId());
			intent.putExtra("url", modelAdapter.getItem(position).getD1());
			intent.putExtra("name", modelAdapter.getItem(position).getMon());
			intent.putExtra("company", modelAdapter.getItem(position).getCpn());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
}
