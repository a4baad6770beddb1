/*
 * Runs a rock-paper-scissors round for two players taking turns on one phone. The field first
 * holds player one's hidden choice, or -1 when nobody has played yet. punch stores the first
 * choice, and on the second call it reveals both pictures and decides the round. reset starts a
 * new round, and each click first plays a short sound from the assets when the sound preference is
 * "y".
 */
package com.dorrirex.huluer.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrirex.huluer.R;

import java.io.IOException;

/**
 * 双人对战游戏：两人在同一部手机上轮流出拳
 *
 */
public class PtoPGameActivity extends Activity implements View.OnClickListener {

	private Button rock, scissors, paper, oncemore;
	private ImageView back, person, yourself;
	private TextView text, win;
	private RelativeLayout rl_options;
	private MediaPlayer mediaPlayer;
	private SharedPreferences sp;
	/** 玩家一的图片，与人机对战相同：0 石头 1 剪刀 2 布 */
	private int[] personImgs = { R.drawable.person_rock, R.drawable.person_scissors, R.drawable.persion_paper };
	/** 玩家二的图片 */
	private int[] yourImgs = { R.drawable.your_rock, R.drawable.your_scissors, R.drawable.your_paper };
	/** 玩家一的选择，-1 表示还没出拳 */
	private int first = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ptop_game);

		back = (ImageView) findViewById(R.id.back);
		rock = (Button) findViewById(R.id.rock);
		scissors = (Button) findViewById(R.id.scissors);
		paper = (Button) findViewById(R.id.paper);
		oncemore = (Button) findViewById(R.id.oncemore);
		back.setOnClickListener(this);
		rock.setOnClickListener(this);
		scissors.setOnClickListener(this);
		paper.setOnClickListener(this);
		oncemore.setOnClickListener(this);
		person = (ImageView) findViewById(R.id.person);
		yourself = (ImageView) findViewById(R.id.yourself);
		text = (TextView) findViewById(R.id.text);
		win = (TextView) findViewById(R.id.win);
		rl_options = (RelativeLayout) findViewById(R.id.rl_options);
		sp = getSharedPreferences("sound", MODE_PRIVATE);

		// The sound is prepared once here so each click only has to start it; a load failure is
		// only logged.
		mediaPlayer = new MediaPlayer();
		try {
			AssetFileDescriptor afd = getAssets().openFd("1.ogg");
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			mediaPlayer.prepare();
			mediaPlayer.setVolume(2, 2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Puts the screen into its first-turn state before any click.
		reset();
	}

	/** 新的一局 */
	private void reset() {
		first = -1;
		person.setVisibility(View.GONE);
		yourself.setVisibility(View.GONE);
		win.setVisibility(View.GONE);
		oncemore.setVisibility(View.GONE);
		rl_options.setVisibility(View.VISIBLE);
		text.setText("玩家一出拳");
	}

	/** 出拳：第一人的选择先隐藏，第二人出拳后一起显示并判定胜负 */
	private void punch(int index) {
		// On the first of two calls per round, player one's choice is only recorded and nothing is
		// shown yet.
		if (first == -1) {
			first = index;
			text.setText("玩家二出拳");
			return;
		}
		person.setVisibility(View.VISIBLE);
		// Indexes 0, 1 and 2 pick rock, scissors and paper from the two picture arrays.
		person.setImageResource(personImgs[first]);
		yourself.setVisibility(View.VISIBLE);
		yourself.setImageResource(yourImgs[index]);
		// The choice buttons are hidden, so no third punch can arrive until oncemore calls reset.
		rl_options.setVisibility(View.GONE);
		oncemore.setVisibility(View.VISIBLE);
		win.setVisibility(View.VISIBLE);
		// 石头胜剪刀，剪刀胜布，布胜石头
		if (first == index) {
			win.setText("平局");
		} else if ((first + 1) % 3 == index) {
			win.setText("玩家一胜");
		} else {
			win.setText("玩家二胜");
		}
		text.setText("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The click sound lives as long as the screen.
		mediaPlayer.release();
	}

	@Override
	public void onClick(View v) {
		// A missing preference counts as sound off.
		if ("y".equals(sp.getString("sound", null))) {
			mediaPlayer.start();
		}
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rock:
			punch(0);
			break;
		case R.id.scissors:
			punch(1);
			break;
		case R.id.paper:
			punch(2);
			break;
		case R.id.oncemore:
			reset();
			break;
		}
	}
}
