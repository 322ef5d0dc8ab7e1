/*
 * Runs StartActivity's publisher features against ApponlyServer on 127.0.0.1. The more-games list
 * and the update offer are checked against the same catalogue.json the server answers from, so the
 * expectations follow whatever the catalogue holds. Requests run on background threads, so the
 * tests poll with Host.waitFor, which idles the main looper between checks.
 */
package com.daldavel.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import apponly.server.ApponlyServer;

import com.daldavel.birdsduiduipeng.GameActivity;
import com.daldavel.birdsduiduipeng.Host;
import com.daldavel.birdsduiduipeng.R;
import com.daldavel.birdsduiduipeng.StartActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** More games and the update check through StartActivity, against the replacement of the publisher's server. */
@RunWith(RobolectricTestRunner.class)
public class PublisherServerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// ApponlyUtil reads apponly.server once, when it loads, and start() reuses the port that
		// the property names, so a server stopped by one test comes back at the same address.
		ApponlyServer.start();
		Host.giveMediaInfo();
		// ApponlyManager keeps the fetched list in this static, so it is cleared to force a new
		// request and to let tests wait for it.
		ReflectionHelpers.setStaticField(ApponlyManager.class, "gameList", null);
	}

	private static byte[] served(String name) throws Exception {
		// Reads the files next to ApponlyServer, the same ones it serves.
		return ApponlyServer.class.getResourceAsStream(name).readAllBytes();
	}

	@Test
	public void moreGamesListsTheCatalogueWithIconsAndOpensTheMarket() throws Exception {
		StartActivity menu = Host.menu();
		// a round played and quit first leaves the list available
		Robolectric.setupActivity(GameActivity.class).findViewById(R.id.quitgame).performClick();
		// The list arrives on a background thread, so the test waits for gameList before opening
		// the dialog.
		Host.waitFor(() -> ReflectionHelpers.getStaticField(ApponlyManager.class, "gameList") != null);
		menu.findViewById(R.id.share).performClick();
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		JSONArray games = new JSONObject(new String(served("catalogue.json"), "UTF-8")).getJSONArray("games");
		// Rows fill in as icons download; the wait ends once every row has an icon and the count
		// matches the catalogue.
		Host.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (((ImageView) ((LinearLayout) list.getChildAt(i)).getChildAt(0)).getDrawable() == null) return false;
			}
			return list.getChildCount() == games.length();
		});
		for (int i = 0; i < games.length(); i++) {
			// Each row holds an icon and then a text column whose first TextView is the title;
			// titles come in catalogue order.
			LinearLayout text = (LinearLayout) ((LinearLayout) list.getChildAt(i)).getChildAt(1);
			assertEquals(games.getJSONObject(i).getString("title"), ((TextView) text.getChildAt(0)).getText());
		}
		// Clicking the second row opens the market page for that game's id.
		shadowOf(list).performItemClick(1);
		assertEquals("market://details?id=" + games.getJSONObject(1).getString("id"),
				shadowOf(menu).getNextStartedActivity().getDataString());
	}

	@Test
	public void updateOfferDownloadsThePackageAndOpensItForInstall() throws Exception {
		Host.menu();
		// Launching the menu alone starts the update check; the offer is the first dialog to
		// appear.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The offer text is a fixed prefix plus the desc of this package's entry in the
		// catalogue's versions map.
		assertEquals("最新版本：" + new JSONObject(new String(served("catalogue.json"), "UTF-8"))
				.getJSONObject("versions").getJSONObject(app.getPackageName()).getString("desc"),
				shadowOf(offer).getMessage());
		// Accepting only starts UpdateService. Robolectric just records that intent, so the test
		// creates the service and runs its start command with id 1 itself.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
		// The download runs on an AsyncTask, so the test waits for the install intent, then
		// compares the saved file byte for byte with the served package.
		Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(served("birdsduiduipeng-2.apk"), Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void withTheServerDownMoreGamesSaysTheListFailed() {
		// With the server stopped, the list request fails and the share button shows the failure
		// toast.
		ApponlyServer.stop();
		Host.menu().findViewById(R.id.share).performClick();
		assertEquals("Failure to get list.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noOfferWithinADayOfTheLastNorForACurrentVersion() throws Exception {
		SharedPreferences sdk = app.getSharedPreferences("AppONLY SDK", Context.MODE_PRIVATE);
		// An update_time of now rules out a check within a day. With update_time 0 but versionCode
		// 2, the server finds the app's version not older and answers result 0.
		sdk.edit().putLong("update_time", System.currentTimeMillis()).commit();
		assertNoOfferAtLaunch();
		sdk.edit().putLong("update_time", 0).commit();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		assertNoOfferAtLaunch();
	}

	private void assertNoOfferAtLaunch() throws Exception {
		// Launches with the list cleared and waits for it to arrive. Any update reply then gets
		// half a second and a looper turn to show a dialog, and none may have appeared.
		ReflectionHelpers.setStaticField(ApponlyManager.class, "gameList", null);
		Host.menu();
		Host.waitFor(() -> ReflectionHelpers.getStaticField(ApponlyManager.class, "gameList") != null);
		Thread.sleep(500);
		Host.idle(100);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
