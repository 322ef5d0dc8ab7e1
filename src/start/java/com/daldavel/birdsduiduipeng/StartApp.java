package com.daldavel.birdsduiduipeng;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import apponly.server.ApponlyServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric stands in for the Android host. It starts the replacement of the
 * publisher's server, launches StartActivity as the launcher would, lets the splash run to the
 * menu and writes the screen to target/menu.png, then opens "more games" and writes
 * target/games.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		System.out.println("publisher's server stand-in at " + ApponlyServer.start());
		// The host's part: the media information of the R.raw sounds.
		Host.giveMediaInfo();
		StartActivity menu = Robolectric.buildActivity(StartActivity.class).setup().get();
		idle(3500);
		save(menu.getWindow().getDecorView(), "target/menu.png");
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("update dialog: " + (update == null ? "none" : shadowOf(update).getMessage()));
		if (update != null) {
			update.dismiss();
		}
		menu.findViewById(R.id.share).performClick();
		idle(1500);
		AlertDialog games = ShadowAlertDialog.getLatestAlertDialog();
		if (games != null && games != update) {
			save(games.getWindow().getDecorView(), "target/games.png");
			System.out.println("more games: " + games.getListView().getCount() + " games, target/games.png");
		}
		System.out.println("menu: target/menu.png");
		ApponlyServer.stop();
	}

	/** Runs the main looper for the given time, giving the app's network threads real time too. */
	private static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static void save(View view, String file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
