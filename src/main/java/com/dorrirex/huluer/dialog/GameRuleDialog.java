/*
 * Dialog showing the game rules with a close button. onCreate prepares a MediaPlayer from the
 * asset 1.ogg. The close click plays it if PtoCGameActivity.soundOn is set, then dismisses. When
 * the window detaches, the player is handed to Tools.releaseWhenDone. The context must be an
 * Activity, because onCreate casts it.
 */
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
 * 游戏规则弹出框
 * 
 */
public class GameRuleDialog extends Dialog implements OnClickListener {

	private Context context;
	private ImageView close;
	private MediaPlayer mediaPlayer;

	public GameRuleDialog(Context context) {
		super(context, R.style.mydialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game_rules);
		// Called after setContentView, so the attributes apply to the window that already holds
		// the rules layout.
		Tools.setDialogAttributes((Activity) context, this, 0f, 0f,
				Gravity.CENTER);
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);
		// An asset or prepare failure is only printed and the dialog still shows. The player has
		// already been created at that point.
		try {
			mediaPlayer = new MediaPlayer();
			AssetFileDescriptor afd = context.getAssets().openFd("1.ogg");
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			// The descriptor can be closed once setDataSource returns, because the player keeps
			// its own reference to the data.
			afd.close();
			mediaPlayer.prepare();
			mediaPlayer.setVolume(2.0f, 2.0f);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Closed: the close click still sounding is released when it ends, a silent player at once.
		Tools.releaseWhenDone(mediaPlayer);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close: //点x
			if(PtoCGameActivity.soundOn){
				// Playback starts just before dismiss, so the sound carries on after the dialog
				// closes.
				mediaPlayer.start();
			}
			this.dismiss();
			break;
		}
	}

}
