/*
 * Plays GameActivity rounds under Robolectric, reaching into GameView and the activity's private
 * fields to set a known board and clock. lay() puts in a board with no three in a row and a Random
 * whose nextInt counts up from 5, so refills are predictable. tap and key then drive moves through
 * the activity's own event dispatch. Scores are read as differences because GameView.gameScore is
 * static.
 */
package com.daldavel.birdsduiduipeng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.admogo.AdMogoLayout;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** A round, as the menu's start button opens it, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class RoundTest {
	/**
	 * The SDK's own preferences, where rateStatus and rateTimer are kept.
	 */
	private final SharedPreferences sdk = RuntimeEnvironment.getApplication()
			.getSharedPreferences("AppONLY SDK", Context.MODE_PRIVATE);
	private ActivityController<GameActivity> round;
	private GameActivity game;
	private GameView view;

	@Before
	public void setUp() {
		Host.giveMediaInfo();
		// isMusic is a static that other tests switch off, so each test starts with sound on.
		StartActivity.isMusic = true;
	}

	/**
	 * Every call replaces round, game and view, so a test that opens twice works on the second
	 * round.
	 */
	private void open() {
		round = Robolectric.buildActivity(GameActivity.class).setup();
		game = round.get();
		view = ReflectionHelpers.getField(game, "gameView");
	}

	/** Lays a settled board with no run: (i + 2j) % 4 + 1, and new birds 6, 7, 8, ... from above. */
	private void lay() {
		// Resetting the fall and clear flags and the frame count keeps anything left over from the
		// real start-up board from acting on this one.
		view.body = laid();
		view.isDown = false;
		view.isClear = false;
		view.moveFrame = 0;
		// Only the no-argument nextInt is overridden; the expected boards rely on refills drawing
		// through it.
		view.random = new Random() {
			int next = 5;

			@Override
			public int nextInt() {
				return next++;
			}
		};
	}

	private void tap(int x, int y) {
		// Aims at the centre of cell (x, y), using 40-pixel cells from the view's drawing origin;
		// e.g. cell (2, 1) is at beginDrawX + 100, beginDrawY + 60.
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				view.beginDrawX + x * 40 + 20, view.beginDrawY + y * 40 + 20, 0));
	}

	private void key(int code) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private View find(int id) {
		return game.findViewById(id);
	}

	private int index() {
		// The activity's clock counter, which starts full at 1200 and falls toward the time-out.
		return ReflectionHelpers.getField(game, "index");
	}

	private void timeOut() {
		// Sets the clock one step from the end and idles long enough for the time-out panel to
		// show.
		ReflectionHelpers.setField(game, "index", 1);
		Host.idle(3000);
	}

	private int[][] laid() {
		// Indexed [column][row]. Row 0 reads 1, 2, 3, 4 across and column 0 reads 1, 3, 1, 3 down,
		// so neighbours in a row always differ and a column only alternates two values: there is
		// no run of three.
		int[][] body = new int[GameView.BODY_W][GameView.BODY_H];
		for (int i = 0; i < body.length; i++) {
			for (int j = 0; j < body[i].length; j++) {
				body[i][j] = (i + 2 * j) % 4 + 1;
			}
		}
		return body;
	}

	@Test
	public void aSwapThatMakesARunClearsItScoresAndRefillsFromAbove() {
		open();
		lay();
		// Row 0 becomes 8, 8, 3 with 8 below the 3; swapping (2,1) up into (2,0) makes row 0 read
		// 8, 8, 8 and leaves the 3 at (2,1).
		view.body[0][0] = view.body[1][0] = view.body[2][1] = 8;
		int score = GameView.gameScore;
		tap(2, 1);
		tap(2, 0);
		Host.idle(200);
		// Ten points per cleared cell, so 3 cells give 30 points and one bomb effect each.
		assertEquals(score + 30, GameView.gameScore);
		assertEquals(3, view.bomb.vector.size());
		// After the fall, the three cleared top cells hold the next birds in order from column 0.
		Host.idle(1000);
		int[][] expected = laid();
		expected[0][0] = 6;
		expected[1][0] = 7;
		expected[2][0] = 8;
		expected[2][1] = 3;
		assertArrayEquals(expected, view.body);
	}

	@Test
	public void dpadMovesAndSelectsAndASwapThatClearsNothingSwapsBack() {
		open();
		lay();
		// before any touch, the centre key selects the cursor's first cell
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(view.isSelected);
		assertEquals(0, view.selectedX);
		assertEquals(0, view.selectedY);
		int score = GameView.gameScore;
		// Moving right from the selected (0,0) swaps it with (1,0), so body[0][0] takes that
		// cell's 2.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(view.isExchange);
		assertEquals(2, view.body[0][0]);
		// No run forms, so after the animation the pair swaps back and the score stays the same.
		Host.idle(500);
		assertArrayEquals(laid(), view.body);
		assertEquals(score, GameView.gameScore);
		// The cursor went right to (1,0), so down and then centre selects (1,1).
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(view.isSelected);
		assertEquals(1, view.selectedX);
		assertEquals(1, view.selectedY);
	}

	@Test
	public void crossingRunsClearTogetherAndTheSharedCellScoresOnce() {
		open();
		lay();
		// Moving (4,3) into (3,3) completes row run (1,3)-(3,3) and column run (3,1)-(3,3), which
		// share (3,3): five cells, 50 points rather than 60.
		view.body[1][3] = view.body[2][3] = view.body[3][1] = view.body[3][2] = view.body[4][3] = 8;
		int score = GameView.gameScore;
		tap(4, 3);
		tap(3, 3);
		// Calls logic() directly; the assertions show that four frames clear the cells but do not
		// yet refill them.
		for (int frame = 0; frame < 4; frame++) {
			view.logic();
		}
		assertEquals(score + 50, GameView.gameScore);
		assertEquals(5, view.bomb.vector.size());
		assertEquals(0, view.body[1][3] + view.body[2][3] + view.body[3][1] + view.body[3][2] + view.body[3][3]);
	}

	@Test
	public void aSwapAtTheEdgeDoesNotWrap() {
		open();
		lay();
		// From the last column, right moves the cursor to column 0 but must not swap across the
		// edge.
		view.currentX = GameView.BODY_W - 1;
		view.currentY = 0;
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(0, view.currentX);
		assertFalse(view.isExchange);
		assertArrayEquals(laid(), view.body);
	}

	@Test
	public void theClockRunsOutToTheTimeOutPanel() {
		open();
		// as the app runs when built for Android 7 or later
		game.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(Sounds.getInstance(game), "sounds"));
		pool.clearPlayed();
		lay();
		ProgressBar bar = (ProgressBar) find(R.id.loading);
		// The bar stays full through 2.9 s and has dropped one step by 3 s.
		Host.idle(2900);
		assertEquals(1200, bar.getProgress());
		Host.idle(100);
		assertEquals(1199, bar.getProgress());
		// The score is set just before the end, so it is the one the panel and the saved best
		// show.
		GameView.gameScore = 40;
		// 62 s in, the clock sound has played but the panel is still hidden; by 63 s the time-out
		// panel is up.
		Host.idle(59_000);
		assertTrue(pool.wasResourcePlayed(R.raw.clock));
		assertEquals(View.GONE, find(R.id.timeoutview).getVisibility());
		Host.idle(1000);
		assertEquals(View.VISIBLE, find(R.id.timeoutview).getVisibility());
		assertTrue(pool.wasResourcePlayed(R.raw.timeout));
		assertEquals("40", ((TextView) find(R.id.getscore)).getText().toString());
		assertEquals("40", ((TextView) find(R.id.highscore)).getText().toString());
		// A first score above the stored 0 becomes the saved highscore.
		assertEquals(40, game.getSharedPreferences(GameActivity.MYPREFS, 0).getInt("highscore", 0));
		// A tap after the time-out selects nothing.
		tap(3, 3);
		assertFalse(view.isSelected);
		// Music keeps playing on the time-out panel and follows the activity's pause and resume.
		MediaPlayer music = ReflectionHelpers.getField(game, "musicBg");
		assertTrue(music.isPlaying());
		round.pause();
		assertFalse(music.isPlaying());
		round.resume();
		assertTrue(music.isPlaying());
	}

	@Test
	public void bonusesAddTimeButNeverPastTheFullBar() {
		open();
		// The clock Runnable adds the bonus owed in tempScore. Starting full with 100 owed, it
		// stays at 1200; from 1000 with 100 owed, it ends at 1099, and tempScore is emptied.
		Runnable tick = ReflectionHelpers.getField(game, "progress");
		GameView.tempScore = 100;
		tick.run();
		assertEquals(1200, index());
		ReflectionHelpers.setField(game, "index", 1000);
		GameView.tempScore = 100;
		tick.run();
		assertEquals(1099, index());
		assertEquals(0, GameView.tempScore);
	}

	@Test
	public void aLowerScoreKeepsTheBestAndBackDoesNothingAfterTimeOut() {
		// A stored best of 500 beats this round's 100, so the panel shows both and the stored
		// value is left alone.
		RuntimeEnvironment.getApplication().getSharedPreferences(GameActivity.MYPREFS, 0).edit().putInt("highscore", 500).commit();
		open();
		lay();
		GameView.gameScore = 100;
		timeOut();
		assertEquals("100", ((TextView) find(R.id.getscore)).getText().toString());
		assertEquals("500", ((TextView) find(R.id.highscore)).getText().toString());
		assertEquals(500, game.getSharedPreferences(GameActivity.MYPREFS, 0).getInt("highscore", 0));
		// Back on the time-out panel does not open the pause controls.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, find(R.id.pausedcontrol).getVisibility());
	}

	@Test
	public void pauseStopsTheClockAndMusicUntilResumed() {
		open();
		MediaPlayer music = ReflectionHelpers.getField(game, "musicBg");
		Host.idle(4000);
		find(R.id.pausebtn).performClick();
		assertEquals(View.VISIBLE, find(R.id.pausedcontrol).getVisibility());
		assertFalse(music.isPlaying());
		int stopped = index();
		// While paused, two seconds pass without the counter moving.
		Host.idle(2000);
		assertEquals(stopped, index());
		// Back on the pause panel resumes play: the panel hides, the music plays and the counter
		// falls again.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, find(R.id.pausev).getVisibility());
		assertTrue(music.isPlaying());
		Host.idle(1000);
		assertTrue(index() < stopped);
		// Pausing the activity itself shows the pause panel; returngame hides it, and back during
		// play opens it again.
		round.pause();
		assertEquals(View.VISIBLE, find(R.id.pausev).getVisibility());
		find(R.id.returngame).performClick();
		assertEquals(View.GONE, find(R.id.pausev).getVisibility());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.VISIBLE, find(R.id.pausev).getVisibility());
	}

	@Test
	public void pausePanelSwitchesSoundRestartsAndQuits() {
		open();
		find(R.id.pausebtn).performClick();
		// This switch flips the same static isMusic that the menu uses, and changes its picture.
		find(R.id.soundcontrol).performClick();
		assertFalse(StartActivity.isMusic);
		assertEquals(R.drawable.set_prs_sound, shadowOf(find(R.id.soundcontrol).getBackground()).getCreatedFromResId());
		find(R.id.soundcontrol).performClick();
		assertTrue(StartActivity.isMusic);
		// Restart starts a new GameActivity and finishes this one; quit only finishes.
		find(R.id.restartgame).performClick();
		assertEquals(GameActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(game.isFinishing());
		open();
		MediaPlayer music = ReflectionHelpers.getField(game, "musicBg");
		find(R.id.quitgame).performClick();
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(game.isFinishing());
		// Destroying the round releases the music player, leaving it in END.
		round.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}

	@Test
	public void timeOutPanelRatesReturnsAndRetries() {
		open();
		timeOut();
		// With no due rateTimer stored, the time-out brings no prompt.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// sharebtn opens the market page for this package and records rateStatus 1.
		find(R.id.sharebtn).performClick();
		assertEquals("market://details?id=" + game.getPackageName(), shadowOf(game).getNextStartedActivity().getDataString());
		assertEquals(1, sdk.getInt("rateStatus", 0));
		// Return finishes without starting anything; retry, in a second round, starts a new
		// GameActivity.
		find(R.id.returnbtn).performClick();
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(game.isFinishing());
		open();
		timeOut();
		find(R.id.retrybtn).performClick();
		assertEquals(GameActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ratePromptAfterTheTimeOutOpensTheMarketOnceDue() {
		// A rateTimer of 1 ms after the epoch is long past, so the prompt is due.
		sdk.edit().putLong("rateTimer", 1).commit();
		open();
		timeOut();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt is matched on a bracketed fragment of its message.
		assertTrue(shadowOf(prompt).getMessage().toString().contains("[加时道具]"));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		assertEquals("market://details?id=" + game.getPackageName(), shadowOf(game).getNextStartedActivity().getDataString());
		assertEquals(1, sdk.getInt("rateStatus", 0));
	}

	@Test
	public void theClockButtonShowsOnceRatedAndAddsTenSecondsOnce() {
		open();
		// The button is hidden until rateStatus is 1, which is read when a round opens, hence the
		// second open().
		assertEquals(View.INVISIBLE, find(R.id.timebtn).getVisibility());
		sdk.edit().putInt("rateStatus", 1).commit();
		open();
		assertEquals(View.VISIBLE, find(R.id.timebtn).getVisibility());
		// From 900, a click adds 200 steps (ten seconds by the test's name), reaching 1100, and
		// hides the button; a second click changes nothing.
		ReflectionHelpers.setField(game, "index", 900);
		find(R.id.timebtn).performClick();
		assertEquals(1100, index());
		assertEquals(View.INVISIBLE, find(R.id.timebtn).getVisibility());
		find(R.id.timebtn).performClick();
		assertEquals(1100, index());
	}

	@Test
	public void theAdShowsOnPauseHidesOnResumeAndItsClickPauses() {
		open();
		AdMogoLayout ad = ReflectionHelpers.getField(game, "adMogoLayoutCode");
		// The ad is visible only while paused; clicking it during play pauses the round, which
		// shows the ad again.
		find(R.id.pausebtn).performClick();
		assertEquals(View.VISIBLE, ad.getVisibility());
		find(R.id.returngame).performClick();
		assertEquals(View.INVISIBLE, ad.getVisibility());
		ad.performClick();
		assertEquals(View.VISIBLE, find(R.id.pausev).getVisibility());
		assertEquals(View.VISIBLE, ad.getVisibility());
	}
}
