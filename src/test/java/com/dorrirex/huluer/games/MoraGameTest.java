/*
 * Tests for the game menu, MoraGameActivity. They check that its sound toggle outlives the screen
 * and is shared with PtoCGameActivity, that its two buttons open the two games, and that its click
 * sound is released on destroy. icon reads which drawable the sound button currently shows.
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
import android.widget.ImageView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.TestBase;
import com.dorrirex.huluer.activity.MoraGameActivity;
import com.dorrirex.huluer.activity.PtoCGameActivity;
import com.dorrirex.huluer.activity.PtoPGameActivity;

public class MoraGameTest extends TestBase {

	static int icon(MoraGameActivity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.sound)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void soundToggleIsKeptAndButtonsOpenTheGames() {
		ActivityController<MoraGameActivity> c = Robolectric.buildActivity(MoraGameActivity.class).setup();
		MoraGameActivity a = c.get();
		assertEquals(R.drawable.soundon, icon(a));
		a.findViewById(R.id.sound).performClick();
		// The toggle switches the icon at once, and a new menu built after destroy still shows
		// sound off, so the choice is saved.
		assertEquals(R.drawable.soundoff, icon(a));
		c.pause().stop().destroy();

		a = Robolectric.buildActivity(MoraGameActivity.class).setup().get();
		assertEquals(R.drawable.soundoff, icon(a));
		a.findViewById(R.id.ptoc).performClick();
		assertEquals(PtoCGameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		PtoCGameActivity game = Robolectric.buildActivity(PtoCGameActivity.class).setup().get();
		// The game reads the same saved setting into its static soundOn flag.
		assertFalse(PtoCGameActivity.soundOn);
		game.findViewById(R.id.sound).performClick();
		assertTrue(PtoCGameActivity.soundOn);

		a = Robolectric.buildActivity(MoraGameActivity.class).setup().get();
		// Turning sound on inside the game shows as on in a new menu, so the game writes back the
		// shared setting.
		assertEquals(R.drawable.soundon, icon(a));
		a.findViewById(R.id.ptop).performClick();
		assertEquals(PtoPGameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clickSoundIsReleasedWithTheScreen() {
		ActivityController<MoraGameActivity> c = Robolectric.buildActivity(MoraGameActivity.class).setup();
		// The click sound player is a private field, read by reflection.
		MediaPlayer mp = ReflectionHelpers.getField(c.get(), "mediaPlayer");
		c.pause().stop().destroy();
		// The END state shows release() was called on the player during destroy.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}
}
