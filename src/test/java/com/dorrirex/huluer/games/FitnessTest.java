/*
 * Tests for FitnessActivity's exercise list, for VideoActivity playing an exercise's clip, and for
 * FitnessAdapter's step rows. A @Before hook makes Robolectric name each file-descriptor data
 * source by its start offset. clip builds the expected DataSource for an asset in the same way, so
 * it can be compared with the one the player opened. player reads VideoActivity's private
 * mediaPlayer field by reflection. step builds Action.Step fixtures so that FitnessAdapter can be
 * driven with a chosen list instead of the activity's own workout.
 */
package com.dorrirex.huluer.games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.TestBase;
import com.dorrirex.huluer.activity.FitnessActivity;
import com.dorrirex.huluer.activity.VideoActivity;
import com.dorrirex.huluer.adapter.FitnessAdapter;
import com.dorrirex.huluer.entity.Action;

public class FitnessTest extends TestBase {

	/** Names an asset's data source by its offset in the package, so a test can tell which clip was opened. */
	@Before
	public void nameClipsByOffset() {
		// Data sources for assets are named "asset@" plus their offset, which tells clips in the
		// same package apart.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
	}

	static DataSource clip(VideoActivity v, String asset) throws Exception {
		// openFd gives the asset's offset inside the package, so this string equals the one the
		// transform produced when the player opened the same asset.
		return DataSource.toDataSource("asset@" + v.getAssets().openFd(asset).getStartOffset());
	}

	static MediaPlayer player(VideoActivity a) throws Exception {
		// mediaPlayer is a private field, so it is read by reflection after setAccessible.
		Field f = VideoActivity.class.getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		return (MediaPlayer) f.get(a);
	}

	@Test
	public void listOpensTheExercisesClipWhichPlaysOnceAndCloses() throws Exception {
		FitnessActivity a = Robolectric.buildActivity(FitnessActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv);
		shadowOf(lv).populateItems();
		// The list shows 15 rows, with group headings and exercises in one flat list.
		assertEquals(15, lv.getCount());
		assertEquals("第一组 每项30秒", ((TextView) lv.getChildAt(0).findViewById(R.id.text)).getText().toString());
		assertEquals("开合跳", ((TextView) lv.getChildAt(1).findViewById(R.id.text)).getText().toString());
		assertNotNull(lv.getChildAt(1).findViewById(R.id.img));

		shadowOf(lv).performItemClick(0);
		// Clicking a heading row starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(lv).performItemClick(1);
		Intent i = shadowOf(a).getNextStartedActivity();
		// The exercise name is the only extra passed, and VideoActivity picks its clip from it.
		assertEquals("开合跳", i.getStringExtra("name"));

		VideoActivity v = Robolectric.buildActivity(VideoActivity.class, i).setup().get();
		MediaPlayer mp = player(v);
		assertEquals(clip(v, "videos/jumpingjacks.mp4"), shadowOf(mp).getDataSource());
		// The player is already prepared before any surface exists.
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(mp).getState());
		SurfaceView sv = (SurfaceView) v.findViewById(R.id.surface);
		// The fake surface holder does not call back by itself, so each registered callback is
		// told the surface was created, and that starts playback.
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(sv.getHolder());
		}
		assertTrue(mp.isPlaying());
		assertFalse(v.isFinishing());
		// After 600 ms of idling the clip has completed and the activity finishes itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(v.isFinishing());
	}

	@Test
	public void everyExerciseOfTheWorkoutHasAClip() throws Exception {
		ListView lv = (ListView) Robolectric.buildActivity(FitnessActivity.class).setup().get().findViewById(R.id.lv);
		Set<DataSource> clips = new HashSet<DataSource>();
		for (int p = 0; p < lv.getCount(); p++) {
			Action.Step.Item item = (Action.Step.Item) lv.getItemAtPosition(p);
			// Rows with getCa() equal to 1 are headings and have no clip, so only exercise rows
			// open a VideoActivity.
			if (item.getCa() != 1) {
				VideoActivity v = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("name", item.getName())).setup().get();
				// The exercise name is the assertion message, so a failure names the exercise
				// without a prepared clip.
				assertEquals(item.getName(), ShadowMediaPlayer.State.PREPARED, shadowOf(player(v)).getState());
				clips.add(shadowOf(player(v)).getDataSource());
			}
		}
		// The set keeps distinct data sources only, so exercises sharing a clip would bring the
		// count below 12.
		assertEquals(12, clips.size());
	}

	static Action.Step step(String name, String... items) {
		Action.Step s = new Action.Step();
		s.name = name;
		List<Action.Step.Item> list = new ArrayList<Action.Step.Item>();
		for (String n : items) {
			list.add(new Action.Step.Item());
			// The name is set on the item just added, leaving every other field at its default.
			list.get(list.size() - 1).setName(n);
		}
		s.setItems(list);
		return s;
	}

	/** Step rows: a recycled row shows its heading again; a shown jumping-jacks image cycles its own frames and stops once rebound away. */
	@Test
	public void stepRowsShowTheirHeadingAndAnimateEachImageAlone() {
		ListView lv = (ListView) Robolectric.buildActivity(FitnessActivity.class).setup().get().findViewById(R.id.lv);
		// The first step has a null name and the second a heading, so the two rows test opposite
		// visibilities.
		FitnessAdapter ad = new FitnessAdapter(lv.getContext(), Arrays.asList(step(null, "jumping jacks"), step("第一组", "jumping jacks", "jumping jacks")));
		View row = ad.getView(0, null, lv);
		assertEquals(View.GONE, row.findViewById(R.id.text).getVisibility());
		// Passing the first row back as convertView for the second shows the adapter sets the
		// heading's visibility both ways, not only when hiding it.
		assertEquals(View.VISIBLE, ad.getView(1, row, lv).findViewById(R.id.text).getVisibility());

		lv.setAdapter(ad);
		shadowOf(Looper.getMainLooper()).idle();
		// Each step row holds its own nested ListView, and this takes the image of the first
		// exercise in the second step.
		View img = ((ListView) lv.getChildAt(1).findViewById(R.id.lv)).getChildAt(0).findViewById(R.id.img);
		// The frames advance once per second, 0, 1, 2, and then back to 0.
		for (int frame : new int[] { R.drawable.jumpingjacks0, R.drawable.jumpingjacks1, R.drawable.jumpingjacks2, R.drawable.jumpingjacks0 }) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(frame, GamesRulesTest.res(img));
		}
		// Rebinding replaces the row, detaching the old image view.
		ad.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(img.isAttachedToWindow());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int shown = GamesRulesTest.res(img);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two more seconds leave the detached image's frame unchanged, so its animation stopped
		// once it was rebound away.
		assertEquals(shown, GamesRulesTest.res(img));
	}
}
