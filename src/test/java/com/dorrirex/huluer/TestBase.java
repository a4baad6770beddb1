package com.dorrirex.huluer;

import java.io.File;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.BackendServer;

/**
 * The host's part for every test: the backend stand-in on 127.0.0.1:80, the device's app data
 * folder (cleared before each test), media info for the asset sounds and clips, nobody logged in.
 */
@RunWith(TestBase.Runner.class)
public abstract class TestBase {

	/** Loads the backend stand-in once per JVM, outside Robolectric's sandboxes. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("backend").build();
		}
	}

	public static final File DATA_DIR = new File("/data/data/com.dorrirex.huluer");

	@Before
	public void hostSetUp() {
		BackendServer.start();
		clear(DATA_DIR);
		DATA_DIR.mkdirs();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		HuluApplication.userid = -101;
		HuluApplication.user = null;
	}

	static void clear(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				clear(c);
				c.delete();
			}
		}
	}
}
