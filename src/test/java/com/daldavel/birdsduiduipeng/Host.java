package com.daldavel.birdsduiduipeng;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part that the tests share: media info for R.raw, and running the main looper. */
public class Host {
	public static void giveMediaInfo() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
	}

	/** Starts StartActivity as the launcher does and lets the splash run to the menu. */
	public static StartActivity menu() {
		StartActivity menu = Robolectric.setupActivity(StartActivity.class);
		idle(3000);
		return menu;
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Idles the main looper while background threads work, until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
