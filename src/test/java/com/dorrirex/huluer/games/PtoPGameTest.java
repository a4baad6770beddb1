/*
 * Plays two rounds of the two-player game on PtoPGameActivity. The first player's pick stays
 * hidden until the second player picks; then both picks and the winner's text show. oncemore hides
 * them again and brings back the options, and destroying the activity releases its click sound.
 */
package com.dorrirex.huluer.games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.TestBase;
import com.dorrirex.huluer.activity.PtoPGameActivity;

public class PtoPGameTest extends TestBase {

	@Test
	public void roundShowsWinnerAndOncemoreResets() {
		ActivityController<PtoPGameActivity> c = Robolectric.buildActivity(PtoPGameActivity.class).setup();
		PtoPGameActivity a = c.get();
		ImageView first = (ImageView) a.findViewById(R.id.person), second = (ImageView) a.findViewById(R.id.yourself);
		TextView win = (TextView) a.findViewById(R.id.win);

		a.findViewById(R.id.rock).performClick();
		// After one click only the first player has picked, so that pick stays hidden.
		assertEquals(View.GONE, first.getVisibility());
		a.findViewById(R.id.scissors).performClick();
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals(R.drawable.person_rock, shadowOf(first.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.your_scissors, shadowOf(second.getDrawable()).getCreatedFromResId());
		// Rock beats scissors, so player one wins.
		assertEquals("玩家一胜", win.getText().toString());

		a.findViewById(R.id.oncemore).performClick();
		assertEquals(View.GONE, first.getVisibility());
		assertEquals(View.GONE, win.getVisibility());
		// oncemore clears the picks and the winner text and shows the options again.
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_options).getVisibility());
		a.findViewById(R.id.rock).performClick();
		a.findViewById(R.id.paper).performClick();
		// Paper beats rock, so player two wins.
		assertEquals("玩家二胜", win.getText().toString());
		// leaving releases the click sound
		MediaPlayer mp = ReflectionHelpers.getField(a, "mediaPlayer");
		c.pause().stop().destroy();
		// The END state shows the click sound was released on destroy.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}
}
