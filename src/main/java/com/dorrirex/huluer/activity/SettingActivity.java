/*
 * Settings screen offering two actions: open the device list, or log out. Login state comes from
 * the static HuluApplication.userid, where -101 means nobody is logged in. onResume reads it each
 * time the screen comes back, so the logout row follows any change made while another screen was
 * on top. Logout goes through a confirmation dialog whose buttons reuse this activity's onClick;
 * confirming clears the static user fields and the saved name and password, then closes the
 * screen.
 */
package com.dorrirex.huluer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.tools.Tools;

/**
 * 设置：我的设备、退出登录
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	private RelativeLayout back, rl1, quit;
	/**
	 * Held as a field because the sure and cancel clicks arrive later through onClick and must
	 * dismiss the same dialog that the quit click created.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before content is added, so this has to stay ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		back = (RelativeLayout) findViewById(R.id.back);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		quit = (RelativeLayout) findViewById(R.id.quit);
		back.setOnClickListener(this);
		rl1.setOnClickListener(this);
		quit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 未登录时不显示退出登录
		quit.setVisibility(HuluApplication.userid == -101 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rl1:
			// When nobody is logged in, the row opens the login screen instead of the device list.
			if (HuluApplication.userid == -101) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, MyDeviceActivity.class));
			}
			break;
		case R.id.quit:
			// Each quit click builds a new dialog and overwrites the field, so only the latest
			// dialog can be dismissed from here.
			dialog = new Dialog(this, R.style.mydialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.loginout);
			Tools.setDialogAttributes(this, dialog, 0.8f, 0f, Gravity.CENTER);
			((Button) dialog.findViewById(R.id.sure)).setOnClickListener(this);
			((Button) dialog.findViewById(R.id.cancel)).setOnClickListener(this);
			dialog.show();
			break;
		case R.id.sure:
			// The dialog is dismissed first, then the in-memory user state is reset, and only then
			// are the stored credentials removed; commit writes synchronously, so the removal is
			// on disk before finish runs.
			dialog.dismiss();
			HuluApplication.userid = -101;
			HuluApplication.user = null;
			getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
					.remove("name").remove("pwd").commit();
			finish();
			break;
		case R.id.cancel:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
}
