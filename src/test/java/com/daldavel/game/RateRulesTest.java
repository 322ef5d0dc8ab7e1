/*
 * Checks ApponlyManager's rating rules directly on a bare Activity, reading the SDK's preferences
 * to see when the prompt falls due. A new install is not rated, and setFirstRateTime sets the due
 * time only once. Once the prompt is due, callRateDialog shows it, marks it shown and moves the
 * next ask three days ahead; its negative button records not rated.
 */
package com.daldavel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.daldavel.birdsduiduipeng.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** ApponlyManager's rate rules, which the rate prompt and the extra time rest on. */
@RunWith(RobolectricTestRunner.class)
public class RateRulesTest {
	private final SharedPreferences sdk = RuntimeEnvironment.getApplication()
			.getSharedPreferences("AppONLY SDK", Context.MODE_PRIVATE);

	private static ApponlyManager manager() {
		// A fresh manager on a bare activity each time, so its state comes only from the
		// preferences.
		return new ApponlyManager(Robolectric.setupActivity(Activity.class), false, false);
	}

	@Test
	public void aNewInstallIsNotRatedAndIsNotAskedBeforeItsTime() {
		ApponlyManager manager = manager();
		assertEquals(manager.RATE_STATUS_NOTSHOW, manager.getRateStatus());
		// The 10 is taken as seconds: the stored due time lands more than 9 s after now.
		manager.setFirstRateTime(10);
		long due = sdk.getLong("rateTimer", 0);
		assertTrue(due > System.currentTimeMillis() + 9000);
		// A later call leaves a due time that is already set unchanged.
		manager.setFirstRateTime(1000);
		assertEquals(due, sdk.getLong("rateTimer", 0));
		// Not due yet, so no dialog appears.
		manager.callRateDialog();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void onceDueItAsksAndRemindMeLaterAsksAgainThreeDaysOn() {
		// A due time of 1 ms after the epoch is already past.
		sdk.edit().putLong("rateTimer", 1).commit();
		ApponlyManager manager = manager();
		manager.callRateDialog();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals(manager.RATE_STATUS_SHOWED, manager.getRateStatus());
		// 259200000 ms is 3 days (3 × 86,400,000), checked to within a minute.
		assertEquals(System.currentTimeMillis() + 259200000L, sdk.getLong("rateTimer", 0), 60000);
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle(0);
		assertFalse(prompt.isShowing());
		assertEquals(manager.RATE_STATUS_NOTRATE, manager.getRateStatus());
	}
}
