/*
 * Runs a timed rock-paper-scissors round against the computer. Pressing start posts two repeating
 * tasks on the main thread: one steps a shared countdown every 500 ms and picks the computer's
 * hand when it reaches 1, the other swaps the computer's punch animation frames every 250 ms. A
 * punch button stops both tasks and judges timing by that same count: above 1 is too quick,
 * exactly 1 is scored, below 1 is too slow. Scored rounds feed a five-slot rolling history that
 * draws the round icons, adds streak bonuses and ends the challenge after three losses in its last
 * three slots. Once-more resets the count and builds new handlers before posting again.
 */
package com.dorrirex.huluer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.dialog.ExitGameDialog;
import com.dorrirex.huluer.dialog.GameRuleDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 人机对战游戏
 *
 */

public class PtoCGameActivity extends Activity implements View.OnClickListener{

	/** 自定义画面：开始游戏 按钮 */
	private Button challenge;
	/** 自定义画面： 石头 剪刀 布  */
	private Button rock, scissors, paper;
	/** 自定义画面：重玩一次 放弃挑战 */
	private Button oncemore, giveup;
	/** 自定义画面：规则 声音 */
	private ImageView intro;
	/**
	 * Static, so every instance of this screen shares it. Both runnables and every click branch
	 * read it before playing a sound. init sets it from preferences, and the sound button flips
	 * it.
	 */
	public static boolean soundOn = true;
	private ImageView sound;	
	/**
	 * Preference file "sound", read in init and written by the sound toggle under the key "sound".
	 */
	private SharedPreferences sp;
	/** 自定义画面：人物图片 */
	private ImageView person,person2, yourself;
	/** 自定义画面：小刺球 */
	private ImageView round01,round02,round03,round04,round05;
	/** 自定义画面：开始倒计时 */
	private ImageView time;
	/** 自定义画面：布局 再来一次 放弃挑战 */
	private RelativeLayout rl_options;
	/** 自定义画面：布局出拳 */
	private RelativeLayout rl_punches;
	/** 自定义画面：石头 剪刀 布  结果*/
	private ImageView result;
	/** 自定义画面：【太慢 太快】结果提示文字 */
	private TextView result_text;
	/** 自定义画面：【你的总分】提示文字 */
	private TextView score;
	/** 自定义画面：【本局得分】提示文字 */
	private TextView gameover;
	/** 自定义画面：当前挑战最佳得分 提示文字 */
	private TextView best_score;
	/** 自定义画面：当前本局得分 */
	private TextView now_score;
	/** 自定义画面: 最佳成绩总体显示 */
	private LinearLayout best_result;
	/** 自定义画面: 回到首页 */
	private Button backhome;
	/** 自定义画面: 每轮得分情况 */
	private LinearLayout round_line;
	
	/**
	 * Loaded from 1.ogg. It plays when the challenge starts and on once-more.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Loaded from 2.ogg. It is the countdown tick, played while count is 3, 2 or 1.
	 */
	private MediaPlayer mediaPlayer2;
	/**
	 * Loaded from 4.ogg. It is played by each of the three punch buttons.
	 */
	private MediaPlayer mediaPlayer3;
	private MediaPlayer mediaPlayer4;
	private MediaPlayer mediaPlayer5;
	private MediaPlayer mediaPlayer6;
	private MediaPlayer mediaPlayer7;
	private MediaPlayer mediaPlayer8;
	/** 倒计时的张数 */
	private int count = 4;
	/** 计算机随机图片显示 */
	private int[] personImgs = { R.drawable.person_rock,R.drawable.person_scissors,R.drawable.persion_paper};
	/** 计算机出拳动画 */
	private int[] personImgs2 = { R.drawable.person_punch1,R.drawable.person_punch2 };
	
	/**
	 * Holds round01 to round05 in that order, so imageViews.get(i) shows roundResults.get(i).
	 * roundResults starts as five "p" entries. A scored win or loss drops index 0 and appends, so
	 * its size stays 5 and index 4 is always the newest result.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	/** 每局得分情况 */
	private ArrayList<String> roundResults = new ArrayList<String>();
	/** 当局得分*/
	private long score_num = 0;
	
	/**
	 * Drives runnable. A punch and the timeout both set it to null after removing callbacks, so it
	 * must be rebuilt, as once-more does, before runnable is posted again.
	 */
	Handler handler = new Handler();
	/**当前人的选中 */
	int personIndex = 0;
	/** 显示3,2,1的倒计时线程   */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			
			// Decrementing first means the first run, 500 ms after start, sees 3 rather than 4.
			count--;
			
			// count starts at 4 and drops by one every 500 ms. 3, 2 and 1 show the countdown
			// frames, 1 is the only moment a punch is scored, and 0 marks it too slow. At -4,
			// about 4 seconds after the start, both loops stop and the punch buttons give way to
			// once-more and give-up.
			if(count < -3){
				// 恢复到初始界面
				rl_options.setVisibility(View.VISIBLE);
				rl_punches.setVisibility(View.GONE);
				// 出拳释放，手动为空
				handler.removeCallbacks(runnable);
				// runnable also stops the animation loop here, so both loops end together even if
				// the player never punches.
				handler = null;
				
				handler2.removeCallbacks(runnable2);
				handler2 = null;
				
			}else{
				
				// From this tick on, a punch counts as too slow. The text is shown even without a
				// press.
				if(count == 0){
					result_text.setVisibility(View.VISIBLE);
					result_text.setText(getResources().getString(R.string.too_slow));
				}
				
				
				// The tick sounds only on the three visible countdown steps, never on the steps at
				// 0 or below.
				if(count > 0 && soundOn){
					mediaPlayer2.start();
				}
				
				if(count == 3){
					time.setVisibility(View.VISIBLE);
					time.setImageResource(R.drawable.count01);
				}else if(count == 2){
					time.setImageResource(R.drawable.count02);
				}else if(count == 1){
					
					time.setImageResource(R.drawable.count03);
					
					// Math.random() is in [0,1), so the cast gives 0, 1 or 2, indexing personImgs
					// as rock, scissors, paper. The choice is made only at count 1, the one tick
					// where a punch is scored against it.
					personIndex = (int) (Math.random() * 3);
					person.setVisibility(View.GONE);
					person2.setVisibility(View.VISIBLE);
					person2.setImageResource(personImgs[personIndex]);
				}else if(count == 0){
					time.setVisibility(View.GONE);
				}
				
				// Reposting itself every 500 ms gives count 3 at 500 ms, 1 at 1500 ms and 0 at
				// 2000 ms, so the scoring window lasts about 500 ms.
				handler.postDelayed(this, 500);
			}
			
		}
	};
	/** 人物出拳动画线程 */
	private int count2 = 0;
	@SuppressLint("HandlerLeak")
	Handler handler2 = new Handler();
	Runnable runnable2 = new Runnable() {
		
		@Override
		public void run() {
			
			// Wraps count2 back to 0 so the frames alternate 0, 1, 0, 1 over the two entries in
			// personImgs2.
			if(count2 == 2){
				count2 = 0;
			}
			person.setImageResource(personImgs2[count2]);
			count2++;
			// Keeps looping until a punch or runnable's timeout removes it from handler2.
			handler2.postDelayed(this, 250);
		}
	};
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before init, because init looks up every view in it.
		setContentView(R.layout.ptoc_game);

		// 对界面上的控件进行初始化
		init();
		// 初始化音频
		initSound();
	}

	/**
	 * Each player is opened from an asset descriptor and prepared synchronously. All five loads
	 * share one try, so an IOException on one leaves the players after it unassigned and is only
	 * printed.
	 */
	private void initSound() {
		
		try {
			
			mediaPlayer = new MediaPlayer();
			AssetFileDescriptor afd = getAssets().openFd("1.ogg");
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(),afd.getLength());
			// MediaPlayer lets the caller close the descriptor once setDataSource returns, so each
			// one is closed straight after.
			afd.close();
			mediaPlayer.prepare();
			mediaPlayer.setVolume(2, 2);
			
			mediaPlayer2 = new MediaPlayer();
			AssetFileDescriptor afd2 = getAssets().openFd("2.ogg");
			mediaPlayer2.setDataSource(afd2.getFileDescriptor(),
					afd2.getStartOffset(),afd2.getLength());
			afd2.close();
			mediaPlayer2.prepare();
			mediaPlayer2.setVolume(2, 2);
			
			mediaPlayer3 = new MediaPlayer();
			AssetFileDescriptor afd3 = getAssets().openFd("4.ogg");
			mediaPlayer3.setDataSource(afd3.getFileDescriptor(),
					afd3.getStartOffset(),afd3.getLength());
			afd3.close();
			mediaPlayer3.prepare();
			mediaPlayer3.setVolume(2, 2);
			
			mediaPlayer4 = new MediaPlayer();
			AssetFileDescriptor afd4 = getAssets().openFd("1.ogg");
			mediaPlayer4.setDataSource(afd4.getFileDescriptor(),
					afd4.getStartOffset(),afd4.getLength());
			afd4.close();
			mediaPlayer4.prepare();
			mediaPlayer4.setVolume(2, 2);
			
			mediaPlayer5 = new MediaPlayer();
			AssetFileDescriptor afd5 = getAssets().openFd("1.ogg");
			mediaPlayer5.setDataSource(afd5.getFileDescriptor(),
					afd5.getStartOffset(),afd5.getLength());
			afd5.close();
			mediaPlayer5.prepare();
			mediaPlayer5.setVolume(2, 2);
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化
	 */
	private void init() {

		// Every button and icon wired here routes to this activity's onClick, which tells them
		// apart by view id.
		rock = (Button)findViewById(R.id.rock);
		scissors = (Button)findViewById(R.id.scissors);
		paper = (Button)findViewById(R.id.paper);
		
		
		rock.setOnClickListener(this);
		scissors.setOnClickListener(this);
		paper.setOnClickListener(this);
		
		time = (ImageView)findViewById(R.id.time);
		// Hidden until runnable shows the first countdown frame at count 3.
		time.setVisibility(View.GONE);
		
		rl_punches = (RelativeLayout)findViewById(R.id.rl_punches);
		rl_options = (RelativeLayout)findViewById(R.id.rl_options);
		
		oncemore = (Button)findViewById(R.id.oncemore);
		giveup = (Button)findViewById(R.id.giveup);
		
		oncemore.setOnClickListener(this);
		giveup.setOnClickListener(this);
		
		sound = (ImageView)findViewById(R.id.sound);
		intro = (ImageView)findViewById(R.id.intro);
		
		sound.setOnClickListener(this);
		intro.setOnClickListener(this);
		
		challenge = (Button)findViewById(R.id.challenge);
		challenge.setOnClickListener(this);
		
		person = (ImageView)findViewById(R.id.person);
		person2 = (ImageView)findViewById(R.id.person2);
		yourself = (ImageView)findViewById(R.id.yourself);
		result = (ImageView)findViewById(R.id.result);
		result_text = (TextView)findViewById(R.id.result_text);
		score = (TextView)findViewById(R.id.score);
		gameover = (TextView)findViewById(R.id.gameover);
		best_score = (TextView)findViewById(R.id.best_score);
		now_score = (TextView)findViewById(R.id.now_score);
		// Hidden until the challenge starts, then shows the running total score_num.
		now_score.setVisibility(View.GONE);
		
		// One typeface loaded from assets is shared by the five score and result text views.
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/moragame.ttc");
		result_text.setTypeface(typeface);
		score.setTypeface(typeface);
		gameover.setTypeface(typeface);
		best_score.setTypeface(typeface);
		now_score.setTypeface(typeface);
		
		backhome = (Button)findViewById(R.id.backhome);
		backhome.setOnClickListener(this);
		
		best_result = (LinearLayout)findViewById(R.id.best_result);
		round_line = (LinearLayout)findViewById(R.id.round_line);
		round_line.setVisibility(View.GONE);
		
		round01 = (ImageView)findViewById(R.id.round01);
		round02 = (ImageView)findViewById(R.id.round02);
		round03 = (ImageView)findViewById(R.id.round03);
		round04 = (ImageView)findViewById(R.id.round04);
		round05 = (ImageView)findViewById(R.id.round05);
		
		// The order must match roundResults indexes, because the redraw loops pair them by
		// position.
		imageViews.add(round01);
		imageViews.add(round02);
		imageViews.add(round03);
		imageViews.add(round04);
		imageViews.add(round05);
		
		// Five "p" placeholders let the streak checks read indexes 0 to 4 from the very first
		// round without running past the list.
		for (int i = 0; i < 5; i++) {
			roundResults.add("p");
		}
		
		sp = getSharedPreferences("sound", MODE_PRIVATE);
		
		if(sp != null){
			
			// The "sound" preference holds "y" or "n". soundOn is static, so the choice is shared by
			// every instance of this screen.
			if(sp.getString("sound", null).equals("y")){
				sound.setImageResource(R.drawable.soundon);
				PtoCGameActivity.soundOn = true;
			}else if(sp.getString("sound", null).equals("n")){
				sound.setImageResource(R.drawable.soundoff);
				PtoCGameActivity.soundOn = false;
			}
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		
		// Back opens the exit dialog. Every key returns false, and the superclass is not called.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			ExitGameDialog exitGameDialog = new ExitGameDialog(PtoCGameActivity.this);
			exitGameDialog.show();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.sound:
			
			// Flips the static flag, swaps the icon and stores "n" or "y" with commit, which
			// writes synchronously.
			if(soundOn){
				sound.setImageResource(R.drawable.soundoff);
				soundOn = false;
				sp.edit().putString("sound", "n").commit();
			}else{
				sound.setImageResource(R.drawable.soundon);
				soundOn = true;
				sp.edit().putString("sound", "y").commit();
			}
		
			break;
			
		case R.id.intro:
			
			GameRuleDialog gameRuleDialog = new GameRuleDialog(PtoCGameActivity.this);
			gameRuleDialog.show();
			
			break;
			
		// Starts a round. The start button is hidden afterwards, so later rounds begin through
		// once-more.
		case R.id.challenge:
			
			if(soundOn){
				mediaPlayer.start();		
			}
			
			person.setVisibility(View.VISIBLE);
			person.setImageResource(R.drawable.person_punch1);
			person2.setVisibility(View.GONE);
			
			round_line.setVisibility(View.VISIBLE);
			
			now_score.setVisibility(View.VISIBLE);
			
			challenge.setVisibility(View.GONE);
			// 开启倒计时间
			handler.postDelayed(runnable, 500);
			
			rl_punches.setVisibility(View.VISIBLE);
			// The animation starts 250 ms in, twice as fast as the countdown, and shows the punch
			// frames over the punch buttons.
			handler2.postDelayed(runnable2, 250);
			break;
			
		// Rock against personIndex: 0 (rock) is a tie, 1 (scissors) wins +5 and appends "y", 2
		// (paper) loses and appends "n". A tie changes only the round05 icon, not the history.
		case R.id.rock:
			
			if(soundOn){
				mediaPlayer3.start();		
			}

			yourself.setVisibility(View.VISIBLE);
			yourself.setImageResource(R.drawable.your_rock);
			rl_options.setVisibility(View.VISIBLE);
			rl_punches.setVisibility(View.GONE);
			
				// count above 1 means the press came before the "1" frame. No result is recorded
				// and the history stays as it was.
				if(count > 1){
					result_text.setVisibility(View.VISIBLE);
					time.setVisibility(View.GONE);
					
					result_text.setText(getResources().getString(R.string.too_quick));
					
				} else if(count == 1){
					result.setVisibility(View.VISIBLE);
					if(personIndex == 0){
						
						round05.setImageResource(R.drawable.round_pass);
						result.setImageResource(R.drawable.your_equal);
					}else if(personIndex == 1){
						
						// Keeps the history at five entries, so the newest result lands at index
						// 4.
						if(roundResults.size() == 5){
							// 删除第一个元素
							roundResults.remove(0);
						}
						score_num = score_num + 5;
						roundResults.add("y");
						round05.setImageResource(R.drawable.round_yes2);
						result.setImageResource(R.drawable.your_success);
					}else{
						
						if(roundResults.size() == 5){
							// 删除第一个元素
							roundResults.remove(0);
						}
						
						roundResults.add("n");
						
						round05.setImageResource(R.drawable.round_no2);
						result.setImageResource(R.drawable.your_fail);
					}
				}else if(count < 1){
					result_text.setVisibility(View.VISIBLE);
					time.setVisibility(View.GONE);
					result_text.setText(getResources().getString(R.string.too_slow));
				}
			
			// 每轮得分的情况填值
			for (int i = 0; i < roundResults.size(); i++) {
				if(roundResults.get(i).equals("p")){
					
					imageViews.get(i).setImageResource(R.drawable.round_pass);
				}else if(roundResults.get(i).equals("y")){
					
					imageViews.get(i).setImageResource(R.drawable.round_yes);
				}else if(roundResults.get(i).equals("n")){
					
					imageViews.get(i).setImageResource(R.drawable.round_no);
				}
				
				if(i == 4){
					if(roundResults.get(i).equals("p")){
						
						imageViews.get(i).setImageResource(R.drawable.round_pass);
					}else if(roundResults.get(i).equals("y")){
						
						imageViews.get(i).setImageResource(R.drawable.round_yes2);
					}else if(roundResults.get(i).equals("n")){
						
						imageViews.get(i).setImageResource(R.drawable.round_no2);
					}
				}
			}
			
			// 连胜奖励
			if(count == 1 && personIndex == 1){
				
				if(roundResults.get(4).equals("y") && 
				   roundResults.get(3).equals("y") &&
				   roundResults.get(2).equals("y") &&
					!roundResults.get(1).equals("y") ){
					score_num = score_num + 25;
				}else if(roundResults.get(4).equals("y") && 
						 roundResults.get(3).equals("y") &&
						 roundResults.get(2).equals("y") && 
						 roundResults.get(1).equals("y") &&
						 !roundResults.get(0).equals("y") ){
					score_num = score_num + 35;
				}else if(roundResults.get(4).equals("y") && 
						 roundResults.get(3).equals("y") &&
						 roundResults.get(2).equals("y") && 
						 roundResults.get(1).equals("y") &&
						 roundResults.get(0).equals("y") ){
					score_num = score_num + 45;
				}
			}
			
			// now_score shows the running total, which is never reset between rounds.
			now_score.setText(score_num + "分");
			
			time.setVisibility(View.GONE);
			// 出拳释放，手动为空
			handler.removeCallbacks(runnable);
			// The countdown and animation loops are removed and their handlers nulled, so this
			// round's timing ends at the first press.
			handler = null;
			
			handler2.removeCallbacks(runnable2);
			handler2 = null;
			
			// Three "n" at indexes 2 to 4 end the challenge. Ties and timing misses add no
			// entries, so these losses need not come from back-to-back presses. best_result then
			// shows the final score_num.
			if(roundResults.get(4).equals("n") && 
				roundResults.get(3).equals("n") &&
				roundResults.get(2).equals("n") ){
					
				best_result.setVisibility(View.VISIBLE);
				round_line.setVisibility(View.GONE);
				yourself.setVisibility(View.GONE);
				rl_options.setVisibility(View.GONE);
				rl_punches.setVisibility(View.GONE);
				result.setVisibility(View.GONE);
				now_score.setVisibility(View.GONE);
				person2.setImageResource(R.drawable.person_bad);
				
				score.setText(String.valueOf(score_num));
			}

			break;
			
		// Scissors against personIndex: 0 (rock) loses, 1 (scissors) ties, 2 (paper) wins +5.
		case R.id.scissors:

			if(soundOn){
				mediaPlayer3.start();		
			}

			yourself.setVisibility(View.VISIBLE);
			yourself.setImageResource(R.drawable.your_scissors);
			rl_options.setVisibility(View.VISIBLE);
			rl_punches.setVisibility(View.GONE);
			
				if(count > 1){
					result_text.setVisibility(View.VISIBLE);
					time.setVisibility(View.GONE);
					result_text.setText(getResources().getString(R.string.too_quick));
				} else if(count == 1){
					
					result.setVisibility(View.VISIBLE);
					if(personIndex == 0){
						
						if(roundResults.size() == 5){
							// 删除第一个元素
							roundResults.remove(0);
						}
						roundResults.add("n");
						round05.setImageResource(R.drawable.round_no2);
						result.setImageResource(R.drawable.your_fail);
						
					}else if(personIndex == 1){
						
						round05.setImageResource(R.drawable.round_pass);
						result.setImageResource(R.drawable.your_equal);
					}else{
						
						if(roundResults.size() == 5){
							// 删除第一个元素
							roundResults.remove(0);
						}
						score_num = score_num + 5;
						roundResults.add("y");
						round05.setImageResource(R.drawable.round_yes2);
						result.setImageResource(R.drawable.your_success);
					}
				}else if(count < 1){
					
					result_text.setVisibility(View.VISIBLE);
					time.setVisibility(View.GONE);
					result_text.setText(getResources().getString(R.string.too_slow));
				}
			
			// 每轮得分的情况填值
			for (int i = 0; i < roundResults.size(); i++) {
				if(roundResults.get(i).equals("p")){
					
					imageViews.get(i).setImageResource(R.drawable.round_pass);
				}else if(roundResults.get(i).equals("y")){
					
					imageViews.get(i).setImageResource(R.drawable.round_yes);
				}else if(roundResults.get(i).equals("n")){
					
					imageViews.get(i).setImageResource(R.drawable.round_no);
				}
				
				if(i == 4){
					if(roundResults.get(i).equals("p")){
						
						imageViews.get(i).setImageResource(R.drawable.round_pass);
					}else if(roundResults.get(i).equals("y")){
						
						imageViews.get(i).setImageResource(R.drawable.round_yes2);
					}else if(roundResults.get(i).equals("n")){
						
						imageViews.get(i).setImageResource(R.drawable.round_no2);
					}
				}
			}
			
			
			// 连胜奖励
			if(count == 1 && personIndex == 2){
				
				if(roundResults.get(4).equals("y") && 
				   roundResults.get(3).equals("y") &&
				   roundResults.get(2).equals("y") &&
					!roundResults.get(1).equals("y") ){
					score_num = score_num + 25;
				}else if(roundResults.get(4).equals("y") && 
						 roundResults.get(3).equals("y") &&
						 roundResults.get(2).equals("y") && 
						 roundResults.get(1).equals("y") &&
						 !roundResults.get(0).equals("y") ){
					score_num = score_num + 35;
				}else if(roundResults.get(4).equals("y") && 
						 roundResults.get(3).equals("y") &&
						 roundResults.get(2).equals("y") && 
						 roundResults.get(1).equals("y") &&
						 roundResults.get(0).equals("y") ){
					score_num = score_num + 45;
				}
			}
			
			now_score.setText(score_num + "分");
			
			time.setVisibility(View.GONE);		
			// 出拳释放，手动为空
			handler.removeCallbacks(runnable);
			handler = null;
			
			handler2.removeCallbacks(runnable2);
			handler2 = null;
			
			if(roundResults.get(4).equals("n") && 
					roundResults.get(3).equals("n") &&
					roundResults.get(2).equals("n") ){
						
					best_result.setVisibility(View.VISIBLE);
					round_line.setVisibility(View.GONE);
					yourself.setVisibility(View.GONE);
					rl_options.setVisibility(View.GONE);
					rl_punches.setVisibility(View.GONE);
					result.setVisibility(View.GONE);
					now_score.setVisibility(View.GONE);
					person2.setImageResource(R.drawable.person_bad);
					
					score.setText(String.valueOf(score_num));
				}
			
			break;
			
		// Paper against personIndex: 0 (rock) wins +5, 1 (scissors) loses, 2 (paper) ties.
		case R.id.paper:

			if(soundOn){
				mediaPlayer3.start();		
			}

			yourself.setVisibility(View.VISIBLE);
			yourself.setImageResource(R.drawable.your_paper);
			rl_options.setVisibility(View.VISIBLE);
			rl_punches.setVisibility(View.GONE);
			
				if(count > 1){
					result_text.setVisibility(View.VISIBLE);
					time.setVisibility(View.GONE);
					result_text.setText(getResources().getString(R.string.too_quick));
				} else if(count == 1){
					
					result.setVisibility(View.VISIBLE);
					
					if(personIndex == 0){
						
						if(roundResults.size() == 5){
							// 删除第一个元素
							roundResults.remove(0);
						}
						score_num = score_num + 5;
						roundResults.add("y");
						round05.setImageResource(R.drawable.round_yes2);
						result.setImageResource(R.drawable.your_success);
					}else if(personIndex == 1){
						
						if(roundResults.size() == 5){
							// 删除第一个元素
							roundResults.remove(0);
						}
						roundResults.add("n");
						round05.setImageResource(R.drawable.round_no2);
						result.setImageResource(R.drawable.your_fail);
					}else{
						round05.setImageResource(R.drawable.round_pass);
						result.setImageResource(R.drawable.your_equal);
					}
				}else if(count < 1){
					result_text.setVisibility(View.VISIBLE);
					time.setVisibility(View.GONE);
					result_text.setText(getResources().getString(R.string.too_slow));
				}
			
			// 每轮得分的情况填值
			for (int i = 0; i < roundResults.size(); i++) {
				if(roundResults.get(i).equals("p")){
					
					imageViews.get(i).setImageResource(R.drawable.round_pass);
				}else if(roundResults.get(i).equals("y")){
					
					imageViews.get(i).setImageResource(R.drawable.round_yes);
				}else if(roundResults.get(i).equals("n")){
					
					imageViews.get(i).setImageResource(R.drawable.round_no);
				}
				
				if(i == 4){
					if(roundResults.get(i).equals("p")){
						
						imageViews.get(i).setImageResource(R.drawable.round_pass);
					}else if(roundResults.get(i).equals("y")){
						
						imageViews.get(i).setImageResource(R.drawable.round_yes2);
					}else if(roundResults.get(i).equals("n")){
						
						imageViews.get(i).setImageResource(R.drawable.round_no2);
					}
				}
			}
			
			// 连胜奖励
			if(count == 1 && personIndex == 0){
				
				if(roundResults.get(4).equals("y") && 
				   roundResults.get(3).equals("y") &&
				   roundResults.get(2).equals("y") &&
					!roundResults.get(1).equals("y") ){
					score_num = score_num + 25;
				}else if(roundResults.get(4).equals("y") && 
						 roundResults.get(3).equals("y") &&
						 roundResults.get(2).equals("y") && 
						 roundResults.get(1).equals("y") &&
						 !roundResults.get(0).equals("y") ){
					score_num = score_num + 35;
				}else if(roundResults.get(4).equals("y") && 
						 roundResults.get(3).equals("y") &&
						 roundResults.get(2).equals("y") && 
						 roundResults.get(1).equals("y") &&
						 roundResults.get(0).equals("y") ){
					score_num = score_num + 45;
				}
			}
			
			now_score.setText(score_num + "分");
				
			time.setVisibility(View.GONE);
			// 出拳释放，手动为空
			handler.removeCallbacks(runnable);
			handler = null;
			
			handler2.removeCallbacks(runnable2);
			handler2 = null;
			
			if(roundResults.get(4).equals("n") && 
					roundResults.get(3).equals("n") &&
					roundResults.get(2).equals("n") ){
						
				best_result.setVisibility(View.VISIBLE);
				round_line.setVisibility(View.GONE);
				yourself.setVisibility(View.GONE);
				rl_options.setVisibility(View.GONE);
				rl_punches.setVisibility(View.GONE);
				result.setVisibility(View.GONE);
				now_score.setVisibility(View.GONE);
				person2.setImageResource(R.drawable.person_bad);
					
				score.setText(String.valueOf(score_num));
				
				}
			
			break;
			
		// Starts another round with the same score_num and roundResults, so totals and streaks
		// carry across rounds.
		case R.id.oncemore:
			
			if(soundOn){
				mediaPlayer.start();
			}
			
			
			// Back to 4 so the first tick of the new round shows 3. count2 restarts the animation
			// at frame 0.
			count = 4;
			count2 = 0;
			// New handlers are needed because the previous punch or timeout set both to null.
			handler = new Handler();
			handler.postDelayed(runnable, 500);
			
			handler2 = new Handler();
			handler2.postDelayed(runnable2, 250);
			

			person.setVisibility(View.VISIBLE);
			person.setImageResource(R.drawable.person_punch1);
			person2.setVisibility(View.GONE);
			rl_options.setVisibility(View.GONE);
			
			rl_punches.setVisibility(View.VISIBLE);
				
			yourself.setVisibility(View.GONE);
			result.setVisibility(View.GONE);
			result_text.setVisibility(View.GONE);
			
			break;
			
		// Resets the counters and rebuilds both handlers without posting to them, then asks
		// through the exit dialog whether to leave.
		case R.id.giveup:
			
			
			count = 4;
			count2 = 0;
			handler = new Handler();
			
			handler2 = new Handler();
			
			ExitGameDialog exitGameDialog = new ExitGameDialog(PtoCGameActivity.this);
			exitGameDialog.show();

			break;
			
        // Closes this activity and returns to whatever screen opened it.
        case R.id.backhome:
			
			finish();
			break;
		}
	}
}
