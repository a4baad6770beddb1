/*
 * Plays one bundled exercise video full screen in landscape and closes when it ends. The "name"
 * extra picks the asset, and init prepares the MediaPlayer synchronously. Playback begins in
 * surfaceCreated once there is a surface to draw on, onCompletion finishes the activity and
 * onDestroy releases the player.
 */
package com.dorrirex.huluer.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.dorrirex.huluer.R;

import java.io.IOException;

public class VideoActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {
	private MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private Display currDisplay;
	private String name;
	private int vWidth, vHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.video_activity);
		name = getIntent().getStringExtra("name");
		init();
	}

	private void init() {
		surfaceView = (SurfaceView) findViewById(R.id.surface);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		try {
			mediaPlayer = new MediaPlayer();
			AssetFileDescriptor fileDescriptor = null;
			// Names are matched exactly against the Chinese exercise labels, each to one file
			// under videos/.
			if(name.equals("半蹲")){
				// openFd works only for assets stored uncompressed in the APK.
				fileDescriptor = getAssets().openFd("videos/wallsit.mp4");
			}else if(name.equals("开合跳")){
				fileDescriptor = getAssets().openFd("videos/jumpingjacks.mp4");
			}else if(name.equals("侧平板支撑")){
				fileDescriptor = getAssets().openFd("videos/sideplank.mp4");
			}else if(name.equals("仰卧起坐")){
				fileDescriptor = getAssets().openFd("videos/crunches.mp4");
			}else if(name.equals("ups步")){
				fileDescriptor = getAssets().openFd("videos/stepup.mp4");
			}else if(name.equals("下蹲")){
				fileDescriptor = getAssets().openFd("videos/squat.mp4");
			}else if(name.equals("椅子三头肌撑体")){
				fileDescriptor = getAssets().openFd("videos/chairdip.mp4");
			}else if(name.equals("平板支撑")){
				fileDescriptor = getAssets().openFd("videos/plank.mp4");
			}else if(name.equals("臀部运动")){
				fileDescriptor = getAssets().openFd("videos/run.mp4");
			}else if(name.equals("箭步蹲")){
				fileDescriptor = getAssets().openFd("videos/lunges.mp4");
			}else if(name.equals("俯卧撑")){
				fileDescriptor = getAssets().openFd("videos/pushup.mp4");
			}else if(name.equals("俯卧撑+旋转")){
				fileDescriptor = getAssets().openFd("videos/pushuprotation.mp4");
			}
			// The descriptor refers to the whole APK, so the start offset and length select just
			// this video inside it.
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			// setDataSource keeps its own reference, so the descriptor can be closed once it
			// returns.
			fileDescriptor.close();
			mediaPlayer.setOnCompletionListener(this);
			// prepare blocks until the file is ready, so surfaceCreated can start playback at
			// once.
			mediaPlayer.prepare();
		} catch (IOException e) {
			// On failure the error is only logged and the player stays unprepared.
			e.printStackTrace();
		}
		currDisplay = getWindowManager().getDefaultDisplay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface exists only from this callback on, which is why the display is attached here
		// and not in init.
		mediaPlayer.setDisplay(surfaceHolder);
		mediaPlayer.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Closing the screen when the video ends leads to onDestroy, which releases the player.
		finish();
	}
}
