/*
 * Walks the launcher path: with media info given, the menu's start button must ask for
 * GameActivity, and the round built from that intent shows a 1200-step clock and its pause view.
 */
package com.daldavel.birdsduiduipeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void startsToTheMenuAndOpensARound() {
		Host.giveMediaInfo();
		StartActivity start = Host.menu();
		// Under Robolectric the click only records the intent, so the test builds GameActivity
		// from it by hand.
		start.findViewById(R.id.start).performClick();
		Intent round = shadowOf(start).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), round.getComponent().getClassName());
		GameActivity game = Robolectric.buildActivity(GameActivity.class, round).setup().get();
		ProgressBar clock = game.findViewById(R.id.loading);
		// 1200 is the full clock, which RoundTest counts down over about a minute.
		assertEquals(1200, clock.getMax());
		assertNotNull(game.findViewById(R.id.pausev));
	}
}
