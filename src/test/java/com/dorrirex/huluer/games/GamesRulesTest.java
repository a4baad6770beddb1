/*
 * Rule checks for the rock-paper-scissors game against the phone and for the fitness list
 * adapter's row types. res returns the resource id an ImageView's drawable was created from, and
 * FitnessTest uses it too. The game test plays up to 80 rounds and picks each punch to reach an
 * unseen pairing of punch and phone pick. It checks the result image, newest round marker and
 * score after every round. The adapter test walks every row, checking its view type and that a
 * recycled row of that type is rebound.
 */
package com.dorrirex.huluer.games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.TestBase;
import com.dorrirex.huluer.activity.FitnessActivity;
import com.dorrirex.huluer.activity.PtoCGameActivity;
import com.dorrirex.huluer.entity.Action;

public class GamesRulesTest extends TestBase {

	static int res(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Plays until rock, scissors and paper have each met each pick of the phone, never 3 wins or losses in a row. */
	@Test
	public void everyPunchMeetsEveryPickByTheRules() {
		// "n" is stored under the sound preference before the game activity is built, so it starts
		// with sound off.
		RuntimeEnvironment.getApplication().getSharedPreferences("sound", 0).edit().putString("sound", "n").commit();
		PtoCGameActivity a = Robolectric.buildActivity(PtoCGameActivity.class).setup().get();
		// Both punch and the phone's pick images use the order rock, scissors, paper, and result
		// is indexed by outcome: 0 draw, 1 win, 2 loss.
		int[] punch = { R.id.rock, R.id.scissors, R.id.paper }, result = { R.drawable.your_equal, R.drawable.your_success, R.drawable.your_fail };
		boolean[][] seen = new boolean[3][3];
		int todo = 9, wins = 0;
		// rec starts with "--" so that taking its last two characters works before any round is
		// decided.
		String rec = "--";
		View time = a.findViewById(R.id.time);
		for (int round = 0; todo > 0 && round < 80; round++) {
			a.findViewById(round == 0 ? R.id.challenge : R.id.oncemore).performClick();
			// The loop waits up to 60 steps of 50 ms for the countdown's count03 frame, when the
			// phone's pick is shown.
			for (int i = 0; i < 60 && (time.getVisibility() != View.VISIBLE || res(time) != R.drawable.count03); i++)
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// b starts equal to pc, which is a draw, and is kept unless an unseen pair is allowed.
			int pc = Arrays.asList(R.drawable.person_rock, R.drawable.person_scissors, R.drawable.persion_paper)
					.indexOf(res(a.findViewById(R.id.person2))), b = pc;
			// A third straight win would trigger the streak bonus and a third straight loss would
			// end the game, so pairs that would make either are skipped.
			String last2 = rec.substring(rec.length() - 2);
			// For example, with the phone on rock (pc 0) and paper (i 2) the outcome is (0 - 2 +
			// 3) % 3 = 1, a win.
			for (int i = 0; i < 3; i++) // outcome (pc - i + 3) % 3: 0 draw, 1 win, 2 loss
				if (!seen[i][pc] && !last2.equals((pc - i + 3) % 3 == 1 ? "yy" : "nn"))
					b = i;
			int o = (pc - b + 3) % 3;
			todo -= seen[b][pc] ? 0 : 1;
			seen[b][pc] = true;
			a.findViewById(punch[b]).performClick();
			assertEquals("punch " + b + " pick " + pc, result[o], res(a.findViewById(R.id.result)));
			// Draws add nothing to rec and take no round marker, so they neither break nor extend
			// a streak.
			if (o != 0) {
				rec += o == 1 ? "y" : "n";
				// A win (o 1) adds 1 and a loss (o 2) adds 0.
				wins += 2 - o;
				assertEquals(o == 1 ? R.drawable.round_yes2 : R.drawable.round_no2, res(a.findViewById(R.id.round05)));
			}
			// Since no streak passes two, each win is worth exactly 5 points.
			assertEquals(wins * 5 + "分", ((TextView) a.findViewById(R.id.now_score)).getText().toString());
		}
		assertEquals(0, todo);
	}

	/** Rows by type (heading or exercise), and a recycled row of that type is rebound to its item. */
	@Test
	public void fitnessRowsByTypeAndRecycled() {
		ListView lv = (ListView) Robolectric.buildActivity(FitnessActivity.class).setup().get().findViewById(R.id.lv);
		ListAdapter ad = lv.getAdapter();
		// One earlier row is kept per view type, to be passed back as convertView.
		View[] old = new View[2];
		for (int p = 0; p < ad.getCount(); p++) {
			Action.Step.Item item = (Action.Step.Item) ad.getItem(p);
			int type = item.getCa() == 1 ? 1 : 0;
			assertEquals(type, ad.getItemViewType(p));
			View row = ad.getView(p, old[type], lv);
			// The adapter must reuse the row it was given rather than inflate a new one.
			assertTrue(old[type] == null || old[type] == row);
			assertEquals(item.getName(), ((TextView) row.findViewById(R.id.text)).getText().toString());
			// Only exercise rows, type 0, have an image.
			assertEquals(type == 0, row.findViewById(R.id.img) != null);
			old[type] = row;
		}
	}
}
