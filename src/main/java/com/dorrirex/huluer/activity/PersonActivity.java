/*
 * Shows the logged-in user's account, phone, id code and avatar, and replaces the avatar from the
 * camera or the gallery. onResume refreshes every field from HuluApplication.user, so a code
 * changed by SetIdActivity appears on return. A new picture arrives in onActivityResult, is
 * written to a PNG in the cache directory and uploaded on a new thread. handler then stores the
 * returned icon on the user, caches the bitmap and displays it.
 */
package com.dorrirex.huluer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.entity.User;
import com.dorrirex.huluer.https.SetIconHttp;
import com.dorrirex.huluer.tools.Tools;
import com.dorrirex.huluer.view.RoundImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 个人设置：头像、账号、手机号、识别码
 */
public class PersonActivity extends Activity implements View.OnClickListener {

	/**
	 * These request codes tell onActivityResult which picker returned.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int PHOTO_ALBUM = 2;

	private RelativeLayout back, rl_head, rl_phone, rl_id;
	private RoundImageView head;
	private TextView account, phone, idnum;
	private Dialog dialog;
	/**
	 * Kept between onActivityResult and the upload reply so handler can show the same picture that
	 * was sent.
	 */
	private Bitmap icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person);
		back = (RelativeLayout) findViewById(R.id.back);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
		rl_id = (RelativeLayout) findViewById(R.id.rl_id);
		head = (RoundImageView) findViewById(R.id.head);
		account = (TextView) findViewById(R.id.account);
		phone = (TextView) findViewById(R.id.phone);
		idnum = (TextView) findViewById(R.id.idnum);
		back.setOnClickListener(this);
		rl_head.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		rl_id.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		User user = HuluApplication.user;
		account.setText(user.getAc());
		// A null or empty phone or code is shown as the noset string instead.
		phone.setText(isEmpty(user.getPh()) ? getString(R.string.noset) : user.getPh());
		idnum.setText(isEmpty(user.getCo()) ? getString(R.string.noset) : user.getCo());
		// Without an icon path, the view keeps whatever image it already has.
		if (!isEmpty(user.getIc())) {
			Tools.displayImageView(head, "http://api.service.example/" + user.getIc());
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.equals("");
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				// obj is stored as the user's icon, so the next onResume loads it from the server
				// path.
				HuluApplication.user.setIc((String) msg.obj);
				try {
					// A failure to cache is only logged, and the new picture is still shown.
					Tools.cacheAvatar(PersonActivity.this, icon);
				} catch (IOException e) {
					e.printStackTrace();
				}
				head.setImageBitmap(icon);
				Toast.makeText(PersonActivity.this, R.string.head_success,
						Toast.LENGTH_SHORT).show();
				break;
			case 102:
				Toast.makeText(PersonActivity.this, R.string.head_failed,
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
		case R.id.rl_head:
			// A fresh dialog is built on each tap and kept in the field, so the camera and picture
			// clicks, which come back to this same listener, can dismiss it.
			dialog = new Dialog(this, R.style.mydialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.head_dialog);
			Tools.setDialogAttributes(this, dialog, 1f, 0f, Gravity.BOTTOM);
			dialog.findViewById(R.id.camera).setOnClickListener(this);
			dialog.findViewById(R.id.picture).setOnClickListener(this);
			dialog.show();
			break;
		case R.id.camera:
			dialog.dismiss();
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			break;
		case R.id.picture:
			dialog.dismiss();
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PHOTO_ALBUM);
			break;
		case R.id.rl_phone:
			startActivity(new Intent(this, BoundPhone.class));
			break;
		case R.id.rl_id:
			startActivity(new Intent(this, SetIdActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a result without data leaves the avatar unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			// The camera returns a small bitmap in the extras under "data"; any other request code
			// is treated as a gallery pick and decoded from its content URI.
			if (requestCode == TAKE_PHOTO) {
				icon = (Bitmap) data.getExtras().get("data");
			} else {
				icon = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			}
			File file = new File(getCacheDir(), "head.png");
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality of 100 has no effect, and the file is overwritten on
			// every pick.
			icon.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			new Thread(new SetIconHttp(HuluApplication.userid, HuluApplication.user.getAc(),
					file, handler)).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
