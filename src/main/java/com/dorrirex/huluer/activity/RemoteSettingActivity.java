/*
 * Shows the device name stored in the "remote" preferences and lets the user change it. Tapping
 * the row opens DeviceNameActivty with the current text. Whatever name comes back is shown in the
 * label.
 */
package com.dorrirex.huluer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;

public class RemoteSettingActivity extends Activity {
	private RelativeLayout rl_name,back;
	private TextView name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remote_setting);
		back = (RelativeLayout) findViewById(R.id.back);
		rl_name = (RelativeLayout) findViewById(R.id.rl);
		name=(TextView) findViewById(R.id.name);
		SharedPreferences sp=getSharedPreferences("remote", Context.MODE_PRIVATE);
		String namestr=sp.getString("name", null);
		// -101 is used when no uid is stored; the stored name is shown only when the stored uid
		// matches the current user, so a name saved under another account stays hidden.
		int uid=sp.getInt("uid", -101);
		if(uid==HuluApplication.userid){
			if(namestr!=null){
				name.setText(namestr);
			}
		}
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RemoteSettingActivity.this,
						DeviceNameActivty.class);
				// The current label text is the starting value, which is empty when no name was
				// shown.
				intent.putExtra("name", name.getText().toString());
				startActivityForResult(intent ,101);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data, such as pressing back, leaves the label unchanged; any other
		// result shows its "name" extra.
		if(data!=null){
			name.setText(data.getExtras().getString("name"));
		}
	}
}
