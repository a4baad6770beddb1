package com.dorrirex.huluer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.PtoCGameActivity;
import com.dorrirex.huluer.tools.Tools;

import java.io.IOException;

/**
 * 退出对战弹出框
 * 
 */
public class ExitGameDialog extends Dialog implements OnClickListener {

	private Context context;
	private ImageView cancel, exit, close;
	private MediaPlayer mediaPlayer, mediaPlayer2;

	public ExitGameDialog(Context context) {
		super(context, R.style.mydialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exit_game);
		// The context passed to the constructor must be an Activity. It is cast here and again
		// when the exit button finishes it.
		Tools.setDialogAttributes((Activity) context, this, 0f, 0f,
				Gravity.CENTER);
		init();
		
		// init() creates mediaPlayer2, so it has to run before this start. The 3.ogg sound plays
		// only while PtoCGameActivity.soundOn is true.
		if(PtoCGameActivity.soundOn){
			mediaPlayer2.start();
		}
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.exit);
		cancel = (ImageView) findViewById(R.id.cancel);
		close = (ImageView) findViewById(R.id.close);
		
		exit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		close.setOnClickListener(this);
		
		// Both players are prepared synchronously. If opening 1.ogg fails, 3.ogg is never loaded,
		// and the IOException is only printed.
		try {
			mediaPlayer = new MediaPlayer();
			AssetFileDescriptor assetFileDescritor = context.getAssets()
					.openFd("1.ogg");
			mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(),
					assetFileDescritor.getStartOffset(),
					assetFileDescritor.getLength());
			assetFileDescritor.close();
			mediaPlayer.prepare();  //准备
			mediaPlayer.setVolume(2.0f, 2.0f); //设定双耳音量
			
			mediaPlayer2 = new MediaPlayer();
			AssetFileDescriptor assetFileDescritor2 = context.getAssets()
					.openFd("3.ogg");
			mediaPlayer2.setDataSource(assetFileDescritor2.getFileDescriptor(),
					assetFileDescritor2.getStartOffset(),
					assetFileDescritor2.getLength());
			assetFileDescritor2.close();
			mediaPlayer2.prepare();  //准备
			mediaPlayer2.setVolume(2.0f, 2.0f); //设定双耳音量
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dismissed, or removed with the finished Activity: a player still sounding is released
		// when its sound ends, a silent one at once.
		Tools.releaseWhenDone(mediaPlayer);
		Tools.releaseWhenDone(mediaPlayer2);
	}

	@Override
	public void onClick(View v) {
		// Every button plays 1.ogg when soundOn is set. Only exit finishes the host Activity;
		// cancel and close just dismiss the dialog.
		switch (v.getId()) {
		case R.id.exit: //退出
			if(PtoCGameActivity.soundOn){
				mediaPlayer.start();
			}
			((Activity)context).finish();
			break;
		case R.id.cancel: //点到取消
			if(PtoCGameActivity.soundOn){
				mediaPlayer.start();
			}
			this.dismiss();
			break;
		case R.id.close: //点x
			if(PtoCGameActivity.soundOn){
				mediaPlayer.start();
			}
			this.dismiss();
			break;
		}
	}

}
