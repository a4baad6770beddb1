/*
 * Shows the entry screen of a game: two buttons each open a separate game activity, plus a back
 * button and a sound toggle. The toggle state lives in a private preferences file named "sound",
 * under the key "sound", as "y" or "n". It is mirrored in soundOn, which decides whether a click
 * sound loaded from the asset 1.ogg plays before either game opens. ShareSDK is initialised after
 * the views are set up.
 */
package com.dorrirex.huluer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.dorrirex.huluer.R;

import java.io.IOException;
import java.util.HashMap;

public class MoraGameActivity extends Activity implements View.OnClickListener {

	private Button ptoc;
	private Button ptop;
	private ImageView sound;
	private TextView textView;
	private MediaPlayer mediaPlayer;
	private ImageView back;
	private SharedPreferences sp;
	

	/**
	 * Listener for ShareSDK platform actions. Only a completed action does anything: it prints the
	 * platform account's user id and nickname to standard output.
	 */
	PlatformActionListener platformActionListener = new PlatformActionListener() {
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			// 失败的回调，arg:平台对象，arg1:表示当前的动作，arg2:异常信息
		}

		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			String id = plat.getDb().getUserId(); // 获取用户账号
			String nickname = plat.getDb().getUserName(); // 获取用户昵称
			System.out.println("=====" + id + "======" + nickname);
		}

		public void onCancel(Platform arg0, int arg1) {
			// 取消
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mora_game);

		initView();
		ShareSDK.initSDK(this);
	}

	private void initView() {
		ptoc = (Button) findViewById(R.id.ptoc);
		ptoc.setOnClickListener(this);
		ptop = (Button) findViewById(R.id.ptop);
		ptop.setOnClickListener(this);
		textView = (TextView) findViewById(R.id.text);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/moragame.ttc");
		textView.setTypeface(typeFace);
		sound = (ImageView) findViewById(R.id.sound);
		sound.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		// A failure while reading preferences is only printed, and soundOn then keeps its default
		// of true.
		try {
			sp=getSharedPreferences("sound", MODE_PRIVATE);
			// 首次进入时默认开启声音，之后保留用户的选择
			if(!sp.contains("sound")){
				sp.edit().putString("sound", "y").commit();
			}
			// A stored value other than "y" or "n" leaves soundOn at its field default of true with
			// the icon unchanged.
			if(sp.getString("sound", null).equals("y")){
				soundOn=true;
				sound.setImageResource(R.drawable.soundon);
			
			}else if(sp.getString("sound", null).equals("n")){
				soundOn=false;
				sound.setImageResource(R.drawable.soundoff);
			
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The player is prepared once here and reused, so every start call in onClick plays the
		// same clip.
		mediaPlayer = new MediaPlayer();
		try {
			AssetFileDescriptor fileDescriptor = getAssets().openFd("1.ogg");
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			// setDataSource has taken what it needs by the time it returns, so the descriptor is
			// closed before prepare.
			fileDescriptor.close();
			mediaPlayer.prepare();
			mediaPlayer.setVolume(2, 2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The click sound lives as long as the screen.
		mediaPlayer.release();
	}

	/**
	 * soundOn mirrors the "sound" preference and gates playback in onClick.
	 */
	boolean soundOn=true;


	/**
	 * A sound tap flips both the stored preference and soundOn so the two stay in step. Each game
	 * button plays the clip only when soundOn is true, and opens its game either way.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.sound:
			
			if(soundOn){
				sp.edit().putString("sound", "n").commit();
				sound.setImageResource(R.drawable.soundoff);
				soundOn=false;
			}else{
				
				sp.edit().putString("sound", "y").commit();
				sound.setImageResource(R.drawable.soundon);
				soundOn=true;
			}
			
			break;
		case R.id.ptop:
			if(soundOn){
				// Calling start while the clip is still playing has no effect, so quick repeated
				// taps do not restart it.
				mediaPlayer.start();
			}
			Intent intent2 = new Intent(this, PtoPGameActivity.class);
			startActivity(intent2);
			break;

		case R.id.ptoc:
			if(soundOn){
				mediaPlayer.start();
			}
		
			Intent intent = new Intent(this, PtoCGameActivity.class);
			startActivity(intent);
			
			break;
		default:
			break;
		}
	}

}
