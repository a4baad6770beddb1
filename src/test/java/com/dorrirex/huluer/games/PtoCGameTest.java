/*
 * Tests for PtoCGameActivity: the countdown, scoring with streak bonuses, three losses ending a
 * game, too-early and too-late punches, and its dialogs. Before each test sound is saved as on and
 * a fresh activity is built into a. waitFor idles in 50 ms steps until the countdown shows a given
 * frame. round uses it to start a round and then punch for a chosen outcome against the phone's
 * shown pick. Each test keeps to the order a player would use, starting a round, waiting for the
 * countdown and then punching.
 */
package com.dorrirex.huluer.games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.TestBase;
import com.dorrirex.huluer.activity.PtoCGameActivity;
import com.dorrirex.huluer.dialog.ExitGameDialog;
import com.dorrirex.huluer.dialog.GameRuleDialog;

public class PtoCGameTest extends TestBase {

	/**
	 * The outcomes are offsets from the phone's pick in PUNCH order: with the phone on rock (0),
	 * WIN picks index 2, paper; LOSE picks 1, scissors; DRAW picks 0, rock.
	 */
	static final int WIN = 2, DRAW = 0, LOSE = 1;
	static final int[] PUNCH = { R.id.rock, R.id.scissors, R.id.paper };
	/**
	 * a is rebuilt before each test, so no test sees another's game state.
	 */
	PtoCGameActivity a;

	@Before
	public void open() {
		RuntimeEnvironment.getApplication().getSharedPreferences("sound", 0).edit().putString("sound", "y").commit();
		a = Robolectric.buildActivity(PtoCGameActivity.class).setup().get();
	}

	static int res(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	void tick(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	View v(int id) {
		return a.findViewById(id);
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	/** Idles in short steps until the countdown shows the frame (frames drift a little past the 500 ms steps). */
	void waitFor(int frame) {
		// The loop gives up after 60 steps, 3 s in all, and the assertion then fails if the frame
		// never appeared.
		for (int i = 0; i < 60 && (v(R.id.time).getVisibility() != View.VISIBLE || res(v(R.id.time)) != frame); i++) {
			tick(50);
		}
		assertEquals(frame, res(v(R.id.time)));
	}

	/** Starts a round (challenge or oncemore), waits for "1" and punches for the outcome against the phone's pick. */
	void round(int start, int outcome) {
		v(start).performClick();
		waitFor(R.drawable.count03);
		// The phone's pick is read from its image, in the same rock, scissors, paper order as
		// PUNCH.
		int pc = Arrays.asList(R.drawable.person_rock, R.drawable.person_scissors, R.drawable.persion_paper).indexOf(res(v(R.id.person2)));
		// The phone's pick must be showing by the count03 frame, or the lookup gives -1.
		assertTrue(pc >= 0);
		v(PUNCH[(pc + outcome) % 3]).performClick();
	}

	@Test
	public void challengeScoresRoundsAndEndsAfterThreeLosses() {
		v(R.id.challenge).performClick();
		// The countdown shows count01, count02 and count03 in that order.
		waitFor(R.drawable.count01);
		waitFor(R.drawable.count02);
		waitFor(R.drawable.count03);
		int pc = Arrays.asList(R.drawable.person_rock, R.drawable.person_scissors, R.drawable.persion_paper).indexOf(res(v(R.id.person2)));
		v(PUNCH[(pc + WIN) % 3]).performClick();
		assertEquals(R.drawable.your_success, res(v(R.id.result)));
		// The newest round always shows in round05, as round_yes2 after a win.
		assertEquals(R.drawable.round_yes2, res(v(R.id.round05)));
		assertEquals("5分", text(R.id.now_score));
		assertEquals(View.VISIBLE, v(R.id.rl_options).getVisibility());

		round(R.id.oncemore, DRAW);
		assertEquals(R.drawable.your_equal, res(v(R.id.result)));
		// A draw scores nothing.
		assertEquals("5分", text(R.id.now_score));
		round(R.id.oncemore, LOSE);
		assertEquals(R.drawable.your_fail, res(v(R.id.result)));
		// After the loss the earlier win has moved to round04, shown as round_yes, and the draw
		// took no slot.
		assertEquals(R.drawable.round_yes, res(v(R.id.round04)));
		assertEquals(R.drawable.round_no2, res(v(R.id.round05)));
		round(R.id.oncemore, LOSE);
		// Two straight losses leave the game going.
		assertEquals(View.GONE, v(R.id.best_result).getVisibility());
		round(R.id.oncemore, LOSE);
		// The third straight loss ends the game, showing the best result of 5 and the phone's
		// person_bad image.
		assertEquals(View.VISIBLE, v(R.id.best_result).getVisibility());
		assertEquals("5", text(R.id.score));
		assertEquals(R.drawable.person_bad, res(v(R.id.person2)));
	}

	@Test
	public void streakBonusesAndDrawsKeepTheStreak() {
		round(R.id.challenge, WIN);
		round(R.id.oncemore, WIN);
		// Two straight wins add 5 each, 10 in all.
		assertEquals("10分", text(R.id.now_score));
		round(R.id.oncemore, DRAW);
		round(R.id.oncemore, WIN);
		// The draw keeps the streak, so this third win adds 30 (to 40), then 40 (to 80), then 50
		// (to 130).
		assertEquals("40分", text(R.id.now_score));
		round(R.id.oncemore, WIN);
		assertEquals("80分", text(R.id.now_score));
		round(R.id.oncemore, WIN);
		assertEquals("130分", text(R.id.now_score));
		round(R.id.oncemore, LOSE);
		round(R.id.oncemore, WIN);
		// The loss resets the streak, so the next win adds only 5, giving 135.
		assertEquals("135分", text(R.id.now_score));
	}

	@Test
	public void tooQuickAndTooSlowScoreNothing() {
		v(R.id.challenge).performClick();
		waitFor(R.drawable.count01);
		// Punching while the countdown is still at its first frame is too quick and scores
		// nothing.
		v(R.id.rock).performClick();
		assertEquals(a.getString(R.string.too_quick), text(R.id.result_text));
		assertEquals("0分", text(R.id.now_score));

		v(R.id.oncemore).performClick();
		// 2300 ms after oncemore with no punch, the round is called too slow.
		tick(2300);
		assertEquals(a.getString(R.string.too_slow), text(R.id.result_text));
		v(R.id.paper).performClick();
		// A punch after that is ignored, leaving the too-slow text and a round_pass marker.
		assertEquals(a.getString(R.string.too_slow), text(R.id.result_text));
		assertEquals(R.drawable.round_pass, res(v(R.id.round05)));

		v(R.id.oncemore).performClick();
		// When nobody punches, after 4500 ms the round closes by itself, showing the options and
		// hiding the punches.
		tick(4500);
		assertEquals(View.VISIBLE, v(R.id.rl_options).getVisibility());
		assertEquals(View.GONE, v(R.id.rl_punches).getVisibility());
	}

	@Test
	public void backGiveupAndRulesOpenTheirDialogs() {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ExitGameDialog && d.isShowing());
		// Cancelling the exit dialog closes it and leaves the game running.
		d.findViewById(R.id.cancel).performClick();
		assertFalse(d.isShowing());
		assertFalse(a.isFinishing());

		v(R.id.intro).performClick();
		d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof GameRuleDialog && d.isShowing());
		d.findViewById(R.id.close).performClick();
		assertFalse(d.isShowing());

		// A round is played first so that giving up happens inside a game.
		round(R.id.challenge, WIN);
		v(R.id.giveup).performClick();
		d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ExitGameDialog && d.isShowing());
		d.findViewById(R.id.exit).performClick();
		assertTrue(a.isFinishing());
	}

	/** The dialogs' sounds are released once they are closed: the exit dialog's opening one at once, a click when it ends. */
	@Test
	public void dialogsReleaseTheirSoundsWhenClosed() {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog d = ShadowDialog.getLatestDialog();
		// Each 600 ms wait lets a dialog's sound play before the next step.
		tick(600);
		d.findViewById(R.id.cancel).performClick();
		tick(600);
		for (String f : new String[] { "mediaPlayer", "mediaPlayer2" })
			assertEquals(f, ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(d, f)).getState());
		v(R.id.intro).performClick();
		d = ShadowDialog.getLatestDialog();
		tick(600);
		d.findViewById(R.id.close).performClick();
		tick(600);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(d, "mediaPlayer")).getState());
	}
}
