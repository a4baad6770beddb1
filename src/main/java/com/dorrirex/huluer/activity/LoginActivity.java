/*
 * Runs the sign-in screen: a login panel and a register panel switched by two tabs, plus QQ,
 * WeChat and Weibo buttons that log in through ShareSDK. Typed credentials are checked on the UI
 * thread, then a progress dialog is shown and LoginHttp or RegisterHttp runs on a new thread,
 * reporting back to its own Handler. Third-party sign-in authorizes with the platform,
 * Base64-encodes the platform's user data into the t_ fields and sends it, with the type code, to
 * ThirdLoginHttp, which answers through handler. Every handler treats what 101 with a User as
 * success and 102 as failure. On success each path saves data to the "user_info" preferences, sets
 * HuluApplication.user and userid, and closes the activity.
 */
package com.dorrirex.huluer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.entity.User;
import com.dorrirex.huluer.https.LoginHttp;
import com.dorrirex.huluer.https.RegisterHttp;
import com.dorrirex.huluer.https.ThirdLoginHttp;
import com.dorrirex.huluer.tools.Base64Utils;
import com.dorrirex.huluer.tools.MD5Util;

import java.util.HashMap;

public class LoginActivity extends Activity implements OnClickListener {
	private RelativeLayout back;
	private LinearLayout qq, weibo, weixin;
	private EditText r_name, r_password, r_password2;// 注册
	private EditText l_name, l_password;// 登录
	private RelativeLayout rl_register, rl_login;
	private TextView tv_login, tv_register, forget_password;
	// 下划线
	private ImageView iv_login, iv_register;
	// 登录注册
	private Button login, register;
	private Context context;
	private SharedPreferences sp;
	/**
	 * Third-party platform code, set in onClick just before authorize(): 1 WeChat, 2 QQ, 3 Weibo.
	 * It stays 0 until one of those buttons is tapped, and it is both sent to ThirdLoginHttp and
	 * saved as "type".
	 */
	private int type = 0;
	/**
	 * Created only when a request starts. loginhandler and registerhandler dismiss them, so a
	 * reply is expected only after the matching dialog has been shown.
	 */
	private ProgressDialog loginDialog, registerDialog;
	/**
	 * User from the latest successful login, set by handler or loginhandler.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; asking for a window feature after content is set makes
		// Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏显示
		setContentView(R.layout.login_activity);
		context = this;
		// Initialized before any ShareSDK.getPlatform call in onClick.
		ShareSDK.initSDK(this);
		init();
	}

	/**
	 * 控件初始化及监听事件 <register btn_register> et_name1 用户名 et_password1 密码<login>
	 * btn_login et_name2 用户名 et_password2 密码 et_password_once 再次输入密码 <thirdLogin>
	 * qq,weixin,weibo
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		// Private preferences file read and written by all three success paths.
		sp = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		back = (RelativeLayout) this.findViewById(R.id.back);
		back.setOnClickListener(this);
		r_name = (EditText) this.findViewById(R.id.et_name1);
		r_password = (EditText) this.findViewById(R.id.et_password1);
		r_password2 = (EditText) this.findViewById(R.id.et_password_once);
		l_name = (EditText) this.findViewById(R.id.et_name2);
		l_password = (EditText) this.findViewById(R.id.et_password2);

		tv_login = (TextView) this.findViewById(R.id.tv_login);
		tv_register = (TextView) this.findViewById(R.id.tv_register);
		forget_password = (TextView) this.findViewById(R.id.forget_password);
		rl_login = (RelativeLayout) this.findViewById(R.id.rl_login);
		rl_register = (RelativeLayout) this.findViewById(R.id.rl_register);
		iv_login = (ImageView) this.findViewById(R.id.iv_login);
		iv_register = (ImageView) this.findViewById(R.id.iv_register);
		login = (Button) this.findViewById(R.id.btn_login);
		register = (Button) this.findViewById(R.id.btn_register);
		// 第三方登录按钮
		qq = (LinearLayout) this.findViewById(R.id.qq);
		weixin = (LinearLayout) this.findViewById(R.id.weixin);
		weibo = (LinearLayout) this.findViewById(R.id.weibo);

		qq.setOnClickListener(this);
		weixin.setOnClickListener(this);
		weibo.setOnClickListener(this);

		login.setOnClickListener(this);
		register.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		forget_password.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		case R.id.tv_login:
			// Each tab shows its panel and its underline image and hides the other pair, so
			// exactly one panel is visible.
			rl_login.setVisibility(View.VISIBLE);
			rl_register.setVisibility(View.GONE);
			iv_login.setVisibility(View.VISIBLE);
			iv_register.setVisibility(View.GONE);
			break;
		case R.id.tv_register:
			rl_login.setVisibility(View.GONE);
			rl_register.setVisibility(View.VISIBLE);
			iv_login.setVisibility(View.GONE);
			iv_register.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_register:
			String name1 = r_name.getText().toString();
			String password1 = r_password.getText().toString();
			String passwordonce = r_password2.getText().toString();
			// Checks run in a fixed order and stop at the first failure: non-empty name, longer
			// than 3 characters, not all digits, non-empty password, equal to the confirmation, at
			// least 6 characters. Example: "abc" gets name_isshort, "1234" gets name_no_num and
			// "abcd" passes.
			if (name1 != null && !name1.equals("")) {
				if (name1.length() <= 3) {
					Toast.makeText(context, R.string.name_isshort,
							Toast.LENGTH_SHORT).show();
				} else if(name1.matches("[0-9]+") ){		
					Toast.makeText(context, R.string.name_no_num,
							Toast.LENGTH_SHORT).show();		
				} else {
					if (password1 != null && !password1.equals("")) {
						if (!password1.equals(passwordonce)) {
							Toast.makeText(context, R.string.password_notsame,
									Toast.LENGTH_SHORT).show();
						} else {
							// 实现注册功能
							if (password1.length() < 6) {
								Toast.makeText(context,
										R.string.password_isshort,
										Toast.LENGTH_SHORT).show();
							} else {
								registerDialog = new ProgressDialog(context, 0);
								registerDialog.setMessage(getResources()
										.getString(R.string.registing));
								registerDialog.show();
								// The network call runs off the UI thread. Its reply reaches
								// registerhandler, which dismisses registerDialog.
								new Thread(new RegisterHttp(name1, password1,
										registerhandler)).start();
							}
						}
					} else {
						Toast.makeText(context, R.string.no_password,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(context, R.string.no_name, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.btn_login:
			String name2 = l_name.getText().toString();
			String password2 = l_password.getText().toString();
			// Uses the same name rules as registration, but there is no confirmation field.
			// Example: "abcd" with "12345" stops at password_isshort.
			if (name2 != null && !name2.equals("")) {
				if (name2.length() <= 3) {
					Toast.makeText(context, R.string.name_isshort,
							Toast.LENGTH_SHORT).show();
				} else if(name2.matches("[0-9]+") ){		
					Toast.makeText(context, R.string.name_no_num,
							Toast.LENGTH_SHORT).show();		
				} else {
					if (password2 != null && !password2.equals("")) {
						if (password2.length() < 6) {
							Toast.makeText(context, R.string.password_isshort,
									Toast.LENGTH_SHORT).show();
						} else {
							loginDialog = new ProgressDialog(context, 0);
							loginDialog.setMessage(getResources().getString(
									R.string.logining));
							loginDialog.show();
							new Thread(new LoginHttp(name2, password2,
									loginhandler)).start();
						}
					} else {
						Toast.makeText(context, R.string.no_password,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(context, R.string.no_name, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.forget_password:
			String f_name = l_name.getText().toString();
			// Only requires a non-empty login name; the Intent carries no extras to ForgetPWD.
			if (f_name != null && !f_name.equals("")) {
				Intent intent = new Intent(context, ForgetPWD.class);
				startActivity(intent);
			} else {
				Toast.makeText(context, R.string.no_name, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.weixin:
			// type must be set before authorize(), because onComplete reads it when it builds the
			// request.
			type = 1;
			Platform weixinPlatform = ShareSDK.getPlatform(Wechat.NAME);
			weixinPlatform.setPlatformActionListener(platformActionListener);
			weixinPlatform.authorize();
			break;
		case R.id.qq:
			type = 2;
			Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
			qqPlatform.setPlatformActionListener(platformActionListener);
			qqPlatform.authorize();
			break;
		case R.id.weibo:
			type = 3;
			Platform weiboPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
			weiboPlatform.setPlatformActionListener(platformActionListener);
			weiboPlatform.authorize();
			break;
		default:
			break;
		}
	}

	/**
	 * Base64 values from the latest successful authorization, kept so that handler can save them
	 * when the server replies.
	 */
	String t_id, t_token, t_icon, t_name;
	PlatformActionListener platformActionListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			System.out.println("=========failed============");
			// Sends 102 with no obj, so handler shows the generic login_failed toast.
			handler.sendEmptyMessage(102);
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			PlatformDb platDB = platform.getDb();// 获取数平台数据DB
			// Each platform value is turned into bytes in the default charset and then
			// Base64-encoded.
			t_id = Base64Utils.encode(platDB.getUserId().getBytes()); // 获取用户资料资料
			t_token = Base64Utils.encode(platDB.getToken().getBytes());
			t_icon = Base64Utils.encode(platDB.getUserIcon().getBytes());
			t_name = Base64Utils.encode(platDB.getUserName().getBytes());
			// The request thread is given handler, not loginhandler, so no progress dialog is
			// involved in this path.
			new Thread(new ThirdLoginHttp(t_id, t_token, t_icon,	t_name, type, handler)).start();
		}

		@Override
		public void onCancel(Platform platform, int action) {

		}
	};
	/**
	 * Receives third-party login results. Built as a field initializer, it is bound to the looper
	 * of the thread that creates the activity.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 101:
				if (msg.obj != null) {
					user = (User) msg.obj;
					Toast.makeText(context, R.string.login_success,
							Toast.LENGTH_SHORT).show();
					Editor editor = sp.edit();
					// Stores the encoded id, token and icon, but the name comes from the server's
					// user.getNa(), saved with the platform type.
					editor.putString("t_id", t_id);
					editor.putString("t_token", t_token);
					editor.putString("t_icon", t_icon);
					editor.putString("t_name", user.getNa());
					editor.putInt("type", type);
					editor.commit();
					HuluApplication.userid = user.getId();
					HuluApplication.user = user;
					LoginActivity.this.finish();
				}
				break;
			case 102:
				if (msg.obj != null) {
					int msgerror = (Integer) msg.obj;
					// Among non-null codes only 104 shows login_incorrect; any other code shows
					// nothing.
					if (msgerror == 104)
						Toast.makeText(context, R.string.login_incorrect,
								Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, R.string.login_failed,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	@SuppressLint("HandlerLeak")
	Handler loginhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 101:
				loginDialog.dismiss();
				if (msg.obj != null) {
					user = (User) msg.obj;
					Toast.makeText(context, R.string.login_success,
							Toast.LENGTH_SHORT).show();
					Editor editor = sp.edit();
					// The saved name is the account the server returned in getAc(), not the text
					// typed in the field.
					editor.putString("name", user.getAc());
					// Stores the lowercase MD5 string of the password field as it reads when the
					// reply arrives, not the raw password.
					editor.putString("pwd", MD5Util.getMD5String(l_password.getText().toString()).toLowerCase());
					editor.commit();

					HuluApplication.userid = user.getId();
					HuluApplication.user = user;
					LoginActivity.this.finish();
				}
				break;
			case 102:
				loginDialog.dismiss();
				if (msg.obj != null) {
					// The same failure rule as handler: 104 shows login_incorrect, other codes
					// show nothing, and a null obj shows login_failed.
					int msgerror = (Integer) msg.obj;
					if (msgerror == 104)
						Toast.makeText(context, R.string.login_incorrect,
								Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, R.string.login_failed,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		};

	};
	@SuppressLint("HandlerLeak")
	Handler registerhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 101:
				registerDialog.dismiss();
				if (msg.obj != null) {
					// This local variable hides the user field, so a registration never changes
					// the field.
					User user = (User) msg.obj;
					Toast.makeText(context, R.string.regist_success,
							Toast.LENGTH_SHORT).show();
					Editor editor = sp.edit();
					editor.putString("name", r_name.getText().toString());
					// Saved under the same "name"/"pwd" keys as a password login, so either path
					// leaves the preferences in the same form.
					editor.putString("pwd", MD5Util.getMD5String(r_password.getText().toString()).toLowerCase());
					editor.commit();
					HuluApplication.user = user;
					// Sets the account on the returned user to the name typed in the register
					// field.
					HuluApplication.user.setAc(r_name.getText().toString());
					HuluApplication.userid = user.getId();
					LoginActivity.this.finish();
				}
				break;
			case 102:
				registerDialog.dismiss();
				if (msg.obj != null) {
					int msgerror = (Integer) msg.obj;
					// Only error code 101 shows regist_failed; any other code, or a 102 with no
					// obj, shows no message.
					if (msgerror == 101)
						Toast.makeText(context, R.string.regist_failed,
								Toast.LENGTH_SHORT).show();
				}
				break;

			}
			super.handleMessage(msg);
		};

	};
}
