/*
 * Lets the user type a device code and then adds plugins in two chained network calls. A tap on
 * the confirm button starts FindDeviceHttp on a new thread, and its reply reaches findHandler. On
 * success, findHandler joins the plugin ids passed in the intent and starts AddPluginHttp, whose
 * reply reaches addHandler. The code typed at the first step is kept in a field so the second call
 * sends the same value.
 */
package com.dorrirex.huluer.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.https.AddPluginHttp;
import com.dorrirex.huluer.https.FindDeviceHttp;

import java.util.ArrayList;

/**
 * 设备码添加界面：手动输入设备码，查到设备后添加该型号的插件
 */
public class CaptureActivity extends Activity implements View.OnClickListener {
	private RelativeLayout back;
	private EditText et_code;
	private Button sure;
	private Context context;
	private ArrayList<String> pids;
	private int mid;
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture_activity);
		context = this;
		pids = getIntent().getStringArrayListExtra("pids");
		// mid falls back to -1 when the intent carries no such extra, and it is sent with both
		// requests.
		mid = getIntent().getIntExtra("mid", -1);
		back = (RelativeLayout) findViewById(R.id.back);
		et_code = (EditText) findViewById(R.id.et_code);
		sure = (Button) findViewById(R.id.sure);
		back.setOnClickListener(this);
		sure.setOnClickListener(this);
	}

	// 查找设备的结果
	Handler findHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101 && msg.obj != null) {
				if ((Integer) msg.obj == 1) {
					StringBuilder sb = new StringBuilder();
					// Builds a comma-separated list; for example, ids "3" and "7" become "3,7"
					// with no trailing comma.
					for (int i = 0; i < pids.size(); i++) {
						if (i != 0) {
							sb.append(",");
						}
						sb.append(pids.get(i));
					}
					new Thread(new AddPluginHttp(HuluApplication.userid,
							sb.toString(), code, mid, addHandler)).start();
				} else {
					Toast.makeText(context, R.string.no_device, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	// 添加插件的结果
	Handler addHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101 && msg.obj != null) {
				int z = (Integer) msg.obj;
				// A result of 1 closes the screen, 106 only shows a notice and keeps it open, and
				// any other value gets no feedback.
				if (z == 1) {
					Toast.makeText(context, R.string.add_success, Toast.LENGTH_SHORT).show();
					finish();
				} else if (z == 106) {
					Toast.makeText(context, R.string.already_add, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.sure:
			code = et_code.getText().toString();
			new Thread(new FindDeviceHttp(code, mid, findHandler)).start();
			break;
		}
	}
}
