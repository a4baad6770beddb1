package com.dorrirex.huluer.games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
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
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.TestBase;
import com.dorrirex.huluer.activity.FitnessActivity;
import com.dorrirex.huluer.activity.VideoActivity;
import com.dorrirex.huluer.entity.Action;

public class FitnessTest extends TestBase {

	/** Names an asset's data source by its offset in the package, so a test can tell which clip was opened. */
	@Before
	public void nameClipsByOffset() {
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
	}

	static DataSource clip(VideoActivity v, String asset) throws Exception {
		return DataSource.toDataSource("asset@" + v.getAssets().openFd(asset).getStartOffset());
	}

	static MediaPlayer player(VideoActivity a) throws Exception {
		Field f = VideoActivity.class.getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		return (MediaPlayer) f.get(a);
	}

	@Test
	public void listOpensTheExercisesClipWhichPlaysOnceAndCloses() throws Exception {
		FitnessActivity a = Robolectric.buildActivity(FitnessActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv);
		shadowOf(lv).populateItems();
		assertEquals(15, lv.getCount());
		assertEquals("第一组 每项30秒", ((TextView) lv.getChildAt(0).findViewById(R.id.text)).getText().toString());
		assertEquals("开合跳", ((TextView) lv.getChildAt(1).findViewById(R.id.text)).getText().toString());
		assertNotNull(lv.getChildAt(1).findViewById(R.id.img));

		shadowOf(lv).performItemClick(0);
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(lv).performItemClick(1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("开合跳", i.getStringExtra("name"));

		VideoActivity v = Robolectric.buildActivity(VideoActivity.class, i).setup().get();
		MediaPlayer mp = player(v);
		assertEquals(clip(v, "videos/jumpingjacks.mp4"), shadowOf(mp).getDataSource());
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(mp).getState());
		SurfaceView sv = (SurfaceView) v.findViewById(R.id.surface);
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(sv.getHolder());
		}
		assertTrue(mp.isPlaying());
		assertFalse(v.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(v.isFinishing());
	}

	@Test
	public void everyExerciseOfTheWorkoutHasAClip() throws Exception {
		ListView lv = (ListView) Robolectric.buildActivity(FitnessActivity.class).setup().get().findViewById(R.id.lv);
		Set<DataSource> clips = new HashSet<DataSource>();
		for (int p = 0; p < lv.getCount(); p++) {
			Action.Step.Item item = (Action.Step.Item) lv.getItemAtPosition(p);
			if (item.getCa() != 1) {
				VideoActivity v = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("name", item.getName())).setup().get();
				assertEquals(item.getName(), ShadowMediaPlayer.State.PREPARED, shadowOf(player(v)).getState());
				clips.add(shadowOf(player(v)).getDataSource());
			}
		}
		assertEquals(12, clips.size());
	}
}
