/*
 * Saves an identification code for the logged-in account. The save button sends the typed code,
 * the user id and the account through SetIDCodeHttp on a new thread, and handler receives the
 * reply.
 */
package com.dorrirex.huluer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.https.SetIDCodeHttp;

/**
 * 设置识别码
 */
public class SetIdActivity extends Activity implements View.OnClickListener {

	private RelativeLayout back;
	private EditText idnum;
	private TextView save;
	/**
	 * Kept from the click so handler can store the code that was actually sent.
	 */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_id);
		back = (RelativeLayout) findViewById(R.id.back);
		idnum = (EditText) findViewById(R.id.idnum);
		save = (TextView) findViewById(R.id.save);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				// Updating the shared user lets PersonActivity show the new code in its next
				// onResume.
				HuluApplication.user.setCo(code);
				Toast.makeText(SetIdActivity.this, R.string.setid_success,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 102:
				// A reply of 102 keeps the screen open so the code can be edited.
				Toast.makeText(SetIdActivity.this, R.string.id_incorrect,
						Toast.LENGTH_SHORT).show();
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
		case R.id.save:
			code = idnum.getText().toString();
			// Only an empty code is rejected locally; no other check is made before sending.
			if (code.equals("")) {
				Toast.makeText(this, R.string.no_id, Toast.LENGTH_SHORT).show();
				return;
			}
			new Thread(new SetIDCodeHttp(HuluApplication.userid, code,
					HuluApplication.user.getAc(), handler)).start();
			break;
		default:
			break;
		}
	}
}
