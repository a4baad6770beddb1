/*
 * Edits a name prefilled from the intent, saves it to private preferences and hands it back to the
 * caller, refusing a blank name with a message.
 */
package com.dorrirex.huluer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;

/** Edits the name this phone shows as a remote controller. */
public class DeviceNameActivty extends Activity implements View.OnClickListener {

	private RelativeLayout back;
	private EditText edittext;
	private TextView save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_name);
		back = (RelativeLayout) findViewById(R.id.back);
		edittext = (EditText) findViewById(R.id.edittext);
		save = (TextView) findViewById(R.id.save);
		edittext.setText(getIntent().getStringExtra("name"));
		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			// Trimming first means a name of only spaces counts as empty.
			String name = edittext.getText().toString().trim();
			if (name.length() == 0) {
				Toast.makeText(this, R.string.input_devicename, Toast.LENGTH_SHORT).show();
				return;
			}
			SharedPreferences sp = getSharedPreferences("remote", Context.MODE_PRIVATE);
			// The name is stored together with the current user id, and commit writes
			// synchronously before the screen closes.
			sp.edit().putString("name", name).putInt("uid", HuluApplication.userid).commit();
			Intent intent = new Intent();
			// The caller receives the trimmed name under the same "name" key it used to pass the
			// old one in.
			intent.putExtra("name", name);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
