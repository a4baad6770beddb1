package com.dorrirex.huluer.home;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import com.dorrirex.huluer.TestBase;
import com.dorrirex.huluer.activity.MainActivity;

/** Shared steps of the home tests: start the home screen, wait for background answers. */
@Config(qualifiers = "zh-rCN")
public abstract class HomeTest extends TestBase {

	static final int DEMO = 1000; // the backend's demo account

	static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 5000;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(what, cond.getAsBoolean());
	}
}
