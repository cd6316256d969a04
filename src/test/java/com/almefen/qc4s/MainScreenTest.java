/*
 * Drives MainActivity against the local server. It covers the nearest shop after a fix, the
 * behaviour without one, the name, dial and map actions, the quit-account and back-key dialogs,
 * and the discussion area with and without the server. Every test begins with startApp, so
 * MyService's static state starts reset.
 */
package com.almefen.qc4s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.service.MainService;
import com.almefen.view.ForumListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

	private MainActivity startWithFix() throws Exception {
		MainActivity activity = startApp();
		fix(39.118, 117.165);
		// Polls until the name field is filled; a timeout fails the test here rather than in the
		// checks that follow.
		assertTrue(waitFor(() -> activity.nameText.getText().length() > 0));
		return activity;
	}

	@Test
	public void startShowsNearestShopAfterFix() throws Exception {
		MainActivity activity = startWithFix();
		assertEquals("天津一汽丰田南开4S店", activity.nameText.getText().toString());
		assertEquals("主营：丰田", activity.zyppText.getText().toString());
		assertEquals("天津市南开区红旗路218号", activity.addText.getText().toString());
		assertEquals("022-27630001", activity.telephoneNum.getText().toString());
		// Only the form of the distance is checked: digits, a point, more digits and the metre
		// suffix.
		assertTrue(activity.distanceText.getText().toString().matches("\\d+\\.\\d+米"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutFixToastAndNoMap() throws Exception {
		MainActivity activity = startApp();
		activity.mapButton.performClick();
		assertEquals("无地图信息！", ShadowToast.getTextOfLatestToast());
		// The map toast appears at once; the no-position message comes later, so the test polls
		// for it.
		assertTrue(waitFor(() -> "暂时无法获得您的位置信息！".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Neither path may start another screen.
		assertNull(nextActivity());
	}

	@Test
	public void nameDialAndMapOpenTheNearestShop() throws Exception {
		MainActivity activity = startWithFix();
		activity.nameText.performClick();
		Intent details = nextActivity();
		assertEquals(Near2Activity.class.getName(), details.getComponent().getClassName());
		// 1001 is the id of the nearest shop in the seeded table.
		assertEquals("1001", ((Data) details.getSerializableExtra("data")).getId());

		activity.dialButton.performClick();
		Intent dial = nextActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:022-27630001", dial.getDataString());

		activity.mapButton.performClick();
		String[] latlon = nextActivity().getStringArrayExtra("latlon");
		LocationMap map = Robolectric.buildActivity(LocationMap.class,
				new Intent(app, LocationMap.class).putExtra("latlon", latlon)).setup().get();
		// The centre differs from the raw 39.1150 stored for this shop, so its coordinates were
		// shifted before reaching the map.
		assertEquals(39.12125, map.mapView.getCenter()[0], 1e-4);
		assertEquals(117.16425, map.mapView.getCenter()[1], 1e-4);
	}

	@Test
	public void quitAccountShownWhileUsernameStored() throws Exception {
		MainActivity activity = startApp();
		assertEquals(View.GONE, activity.quitButton.getVisibility());
		// The username is written directly to the config database; the pause and resume that
		// follow make the screen read it again.
		app.openOrCreateDatabase("qc4s_config.db", 0, null).execSQL("insert into config values('username', '小王')");
		main.pause().resume();
		assertEquals(View.VISIBLE, activity.quitButton.getVisibility());
		activity.quitButton.performClick();
		// Confirming must both hide the button and delete the stored username.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.GONE, activity.quitButton.getVisibility());
		assertNull(MyService.dbservice.getConfigItem("username"));
	}

	@Test
	public void backKeyConfirmedClosesAndStopsServices() throws Exception {
		MainActivity activity = startApp();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key only opens a confirmation; the screen stays open until the positive button
		// is pressed.
		assertFalse(activity.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		main.pause().stop().destroy();
		// Stopped services are checked in order: MyService first, then MainService.
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void discussionAreaListsForum36() throws Exception {
		MainActivity activity = startApp();
		activity.talkButton.performClick();
		// MainService is the first service started after the launch.
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// peekNextStartedActivity leaves the intent queued, so nextActivity can take it below.
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && shadowOf(app).peekNextStartedActivity() != null));
		Intent intent = nextActivity();
		assertEquals("36", intent.getStringExtra("fid"));
		// The title and the three rows come from the static fields set during the tap, since
		// ForumListActivity reads nothing from the intent.
		ForumListActivity forum = Robolectric.buildActivity(ForumListActivity.class, intent).setup().get();
		assertEquals("4S店讨论区", ((TextView) forum.findViewById(R.id.textView1)).getText().toString());
		assertEquals(3, ((ListView) forum.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	@Test
	public void discussionAreaWithoutServerToasts() throws Exception {
		MainActivity activity = startApp();
		// With the server stopped the fetch fails, which must show the network message, close the
		// dialog and start no screen.
		server.stop();
		activity.talkButton.performClick();
		assertTrue(waitFor(() -> "请检查联网状态！".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(nextActivity());
	}
}
