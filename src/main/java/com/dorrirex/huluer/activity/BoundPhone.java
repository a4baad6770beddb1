/*
 * Binds a phone number to the current user, confirmed with a verification code. The code button
 * checks the number with Tools.isMobileNumber, starts a 60-second countdown that keeps the button
 * unclickable, and runs GetAuthCodeHttp on a thread that reports to handler. Saving requires a
 * phone number and a four-character code, then runs SetPhoneHttp, which reports to handler2. On
 * success the number is copied into HuluApplication.user and the screen closes.
 */
package com.dorrirex.huluer.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.https.GetAuthCodeHttp;
import com.dorrirex.huluer.https.SetPhoneHttp;
import com.dorrirex.huluer.tools.Tools;

public class BoundPhone extends Activity implements View.OnClickListener {

	private Context context;
	private RelativeLayout back;
	private EditText et_code, et_phone;
	private Button btn_code;
	private TextView save;
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bound_phone);
		context = this;
		// 60 seconds with one-second ticks, e.g. 59400 ms left shows "59".
		timeCount = new TimeCount(60 * 1000, 1000);
		back = (RelativeLayout) findViewById(R.id.back);
		btn_code = (Button) findViewById(R.id.btn_code);
		save = (TextView) findViewById(R.id.save);
		et_code = (EditText) findViewById(R.id.et_code);
		et_phone = (EditText) findViewById(R.id.et_phone);
		back.setOnClickListener(this);
		btn_code.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelled first so that onTick and onFinish cannot touch the button after the activity
		// is gone.
		timeCount.cancel();
		super.onDestroy();
	}

	/**
	 * Receives GetAuthCodeHttp results; a 101 must carry an Integer in obj, or the cast fails.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				int code = (Integer) msg.obj;
				Toast.makeText(context, R.string.getcode_success, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * SetPhoneHttp results: 101 with obj equal to 1 means success; 101 with any other value shows
	 * nothing; 102 means failure.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				if (msg.obj != null) {
					int z = (Integer) msg.obj;
					if (z == 1) {
						Toast.makeText(context, R.string.bound_success,
								Toast.LENGTH_SHORT).show();
						// Rereads the field at reply time, so it stores whatever the field holds
						// when the reply arrives.
						HuluApplication.user.setPh(et_phone.getText().toString());
						finish();
					}
				}
				break;
			case 102:
				Toast.makeText(context, R.string.bound_fail, 
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reassigned on each click from the input fields.
	 */
	String phone = null, code = null;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			phone = et_phone.getText().toString();
			if (phone == null || phone.equals("")) {
				Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			code = et_code.getText().toString();
			if (code == null || code.equals("")) {
				Toast.makeText(this, R.string.input_code, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The length must be exactly four characters, e.g. "123" or "12345" is rejected.
			if (code.length() != 4) {
				Toast.makeText(this, R.string.code_incorrect,
						Toast.LENGTH_SHORT).show();
				return;
			}
			new Thread(new SetPhoneHttp(HuluApplication.userid, phone, code,
					handler2)).start();
			break;
		case R.id.btn_code:
			phone = et_phone.getText().toString();
			if (phone == null || phone.equals("")) {
				Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			System.out.println(HuluApplication.userid + "," + phone);

			// The success toast and countdown start before the request returns; handler shows the
			// same toast again when the reply arrives.
			if (Tools.isMobileNumber(phone) == 1) {
				Toast.makeText(context, R.string.getcode_success, Toast.LENGTH_SHORT)
						.show();
				timeCount.start();
				new Thread(new GetAuthCodeHttp(HuluApplication.userid, phone,
						handler)).start();
			} else {
				Toast.makeText(context, R.string.phone_incorrect, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows seconds remaining and keeps the button unclickable until the timer finishes, then
	 * restores the label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_code.setText(getResources().getString(R.string.getcode));
			btn_code.setClickable(true);
		}// 计时完毕时触发

		@Override
		public void onTick(long millisUntilFinished) {
			btn_code.setText(millisUntilFinished / 1000 + "");
			btn_code.setClickable(false);
		}// 计时过程显示
	}
}
