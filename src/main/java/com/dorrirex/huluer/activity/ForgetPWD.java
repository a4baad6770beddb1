/*
 * Resets a password in two steps: requesting an auth code for a phone number, then submitting that
 * code with a new password. Both requests run on new threads and report back through their own
 * handlers, handler for the code request and handler2 for the reset. TimeCount disables the code
 * button for 60 seconds after a request, and onDestroy cancels it so no tick touches the button
 * after the screen is gone.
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

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.https.GetAuthCodeHttp;
import com.dorrirex.huluer.https.ResetPwdHttp;
import com.dorrirex.huluer.tools.Tools;

/**
 * 找回密码：手机号取验证码，再设新密码
 */
public class ForgetPWD extends Activity implements View.OnClickListener {

	private Context context;
	private RelativeLayout back;
	private EditText et_phone, et_code, et_pwd, et_pwd_once;
	private Button btn_code;
	private TextView submit;
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_pwd);
		context = this;
		// Counts down 60 000 ms in 1000 ms steps, driving the code button's label.
		timeCount = new TimeCount(60 * 1000, 1000);
		back = (RelativeLayout) findViewById(R.id.back);
		btn_code = (Button) findViewById(R.id.btn_code);
		submit = (TextView) findViewById(R.id.submit);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd_once = (EditText) findViewById(R.id.et_pwd_once);
		back.setOnClickListener(this);
		btn_code.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		timeCount.cancel();
		super.onDestroy();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only a what of 101 shows a message; any other reply to the code request is ignored.
			case 101:
				Toast.makeText(context, R.string.getcode_success, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				// Under 101 the reset counts as done only if obj is 1, which closes the screen;
				// any other value is shown as a wrong code.
				if ((Integer) msg.obj == 1) {
					Toast.makeText(context, R.string.reset_success,
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(context, R.string.code_notright,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 102:
				Toast.makeText(context, R.string.login_failed,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View view) {
		// Read once per click because both the code button and submit need it.
		String phone = et_phone.getText().toString();
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_code:
			if (phone.equals("")) {
				Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT)
						.show();
			} else if (Tools.isMobileNumber(phone) == 1) {
				// The countdown starts before the request is sent, so the button is locked even if
				// the request fails.
				timeCount.start();
				// -101 is the same value HuluApplication.userid holds when nobody is logged in.
				new Thread(new GetAuthCodeHttp(-101, phone, handler)).start();
			} else {
				Toast.makeText(this, R.string.phone_incorrect, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.submit:
			String code = et_code.getText().toString();
			String pwd = et_pwd.getText().toString();
			// Checks run in order and the first failure wins; for example, a 4-digit code with a
			// 5-character password stops at password_isshort.
			int error = 0;
			if (phone.equals("")) {
				error = R.string.input_phone;
			} else if (Tools.isMobileNumber(phone) != 1) {
				error = R.string.phone_incorrect;
			} else if (code.equals("")) {
				error = R.string.input_code;
			} else if (code.length() != 4) {
				error = R.string.code_incorrect;
			} else if (pwd.equals("")) {
				error = R.string.no_password;
			} else if (pwd.length() < 6) {
				error = R.string.password_isshort;
			} else if (!pwd.equals(et_pwd_once.getText().toString())) {
				error = R.string.password_notsame;
			}
			if (error != 0) {
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
				return;
			}
			new Thread(new ResetPwdHttp(phone, code, pwd, handler2)).start();
			break;
		default:
			break;
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the button text and lets a new code be requested.
			btn_code.setText(getResources().getString(R.string.getcode));
			btn_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, so 45300 ms gives 45, and keeps the button unclickable on
			// each tick.
			btn_code.setText(millisUntilFinished / 1000 + "");
			btn_code.setClickable(false);
		}
	}
}
