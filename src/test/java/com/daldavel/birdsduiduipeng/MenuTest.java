/*
 * Checks StartActivity's menu under Robolectric: the logo splash shown once per process, the
 * settings panel toggle, the sound switch's flag, picture and click sound, sounds loaded again
 * after release, and the help and exit dialogs. The tests set StartActivity.isShowLogo and isMusic
 * themselves because these are statics shared by every StartActivity.
 */
package com.daldavel.birdsduiduipeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** The menu as the launcher starts it: splash, settings panel, sound switch, help and exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Test
	public void splashFadesIntoTheMenuOncePerProcess() {
		StartActivity.isShowLogo = true;
		// Times count from before creation, so each idle subtracts the clock already used by
		// setupActivity.
		long created = SystemClock.uptimeMillis();
		StartActivity first = Robolectric.setupActivity(StartActivity.class);
		// Just under 2 s after creation the logo is still up; at 3 s it has been replaced by the
		// menu.
		Host.idle(created + 1999 - SystemClock.uptimeMillis());
		assertNotNull(first.findViewById(R.id.logo));
		Host.idle(created + 3000 - SystemClock.uptimeMillis());
		assertNull(first.findViewById(R.id.logo));
		assertNotNull(first.findViewById(R.id.start));
		// A second launch in the same process shows the menu without any idle time.
		StartActivity later = Robolectric.setupActivity(StartActivity.class);
		Host.idle(0);
		assertNotNull(later.findViewById(R.id.start));
	}

	@Test
	public void settingsPanelKeepsExactlyOneSideVisible() {
		StartActivity menu = Host.menu();
		View hide = menu.findViewById(R.id.setviewhide), show = menu.findViewById(R.id.setviewshow);
		// Each click on setshow swaps which of the two panel views is visible; two clicks cover
		// both directions.
		for (int click = 0; click < 2; click++) {
			boolean shown = show.getVisibility() == View.VISIBLE;
			menu.findViewById(R.id.setshow).performClick();
			assertEquals(!shown, show.getVisibility() == View.VISIBLE);
			assertEquals(shown, hide.getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void soundSwitchFlipsTheFlagThePictureAndThePlayCalls() {
		StartActivity.isMusic = true;
		StartActivity menu = Host.menu();
		View sound = menu.findViewById(R.id.setsound);
		// With music on, the switch shows the soundoff picture, and it shows soundopen after being
		// turned off.
		assertEquals(R.drawable.soundoff, shadowOf(sound.getBackground()).getCreatedFromResId());
		// Reads Sounds' private pool to see which resources have played.
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(Sounds.getInstance(menu), "sounds"));
		pool.clearPlayed();
		sound.performClick();
		assertFalse(StartActivity.isMusic);
		assertEquals(R.drawable.soundopen, shadowOf(sound.getBackground()).getCreatedFromResId());
		// Clicking setshow is the probe: it plays buttonclick only while isMusic is true.
		menu.findViewById(R.id.setshow).performClick();
		assertFalse(pool.wasResourcePlayed(R.raw.buttonclick));
		sound.performClick();
		assertTrue(StartActivity.isMusic);
		menu.findViewById(R.id.setshow).performClick();
		assertTrue(pool.wasResourcePlayed(R.raw.buttonclick));
	}

	@Test
	public void soundsReleasedOnExitAreLoadedAgainForTheNextMenu() {
		StartActivity.isMusic = true;
		// Releases the pool that an exited menu leaves, then checks that the next menu plays
		// through the pool Sounds.getInstance now gives, not the released one.
		Sounds exited = Sounds.getInstance(RuntimeEnvironment.getApplication());
		ShadowSoundPool released = shadowOf((SoundPool) ReflectionHelpers.getField(exited, "sounds"));
		exited.releaseSounds();
		released.clearPlayed();
		StartActivity menu = Host.menu();
		menu.findViewById(R.id.setshow).performClick();
		assertFalse(released.wasResourcePlayed(R.raw.buttonclick));
		assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(Sounds.getInstance(menu), "sounds"))
				.wasResourcePlayed(R.raw.buttonclick));
	}

	@Test
	public void helpShowsTheHelpDialog() {
		Host.menu().findViewById(R.id.help).performClick();
		assertEquals("帮助", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void backAsksToExitAndCancelKeepsTheMenu() {
		StartActivity menu = Host.menu();
		// On the menu, back asks before exiting. Its negative button must close the dialog without
		// finishing the activity.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", shadowOf(exit).getTitle());
		assertEquals("退出", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the dismiss that the click posted.
		Host.idle(0);
		assertFalse(exit.isShowing());
		assertFalse(menu.isFinishing());
		assertNotNull(menu.findViewById(R.id.start));
	}
}
