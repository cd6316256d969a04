/*
 * Robolectric tests that walk the shop screens from the main screen: keyword search, the
 * nearest-shops list, the details screen and its buttons, favourites and the about screen. Each
 * step takes the Intent the last screen started from nextActivity and builds that activity from it
 * with open. This chains the screens by hand instead of by a running task. Shops pass between
 * screens as the serializable "data" extra. Lists and pictures that fill in later are polled with
 * waitFor.
 */
package com.almefen.qc4s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShopScreensTest extends AppTestBase {

	/**
	 * Checks that the intent names the expected activity, so a wrong navigation fails here instead
	 * of building an activity from an unrelated intent; the raw Class cast lets buildActivity take
	 * a type parameter that has no Activity bound.
	 */
	private <T> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity((Class) type, intent).setup().get();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the row, then returns the shop that Near2Activity was given. */
	private Data tapRow(ListView list, int position) {
		// A fresh row from getView, with no view to reuse, stands in for the clicked child, and
		// the position is passed again as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent intent = nextActivity();
		assertEquals(Near2Activity.class.getName(), intent.getComponent().getClassName());
		return (Data) intent.getSerializableExtra("data");
	}

	/**
	 * Sends a down and an up through dispatchTouchEvent, both at 0,0 with one timestamp, so the
	 * view is reached through its touch handling rather than by performClick.
	 */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void searchByKeywordAndDistrictShowsPictureAndOpensDetails() throws Exception {
		MainActivity activity = startApp();
		activity.searchButton.performClick();
		Search1Activity search1 = open(Search1Activity.class, nextActivity());
		search1.keyText.setText("大众");
		search1.areaSpinner.setSelection(2);// 河西区
		search1.searchButton.performClick();
		Search2Activity search2 = open(Search2Activity.class, nextActivity());
		// The adapter is set only after the search finishes, so it is polled; exactly one shop
		// matches the keyword in that district.
		assertTrue(waitFor(() -> search2.listView.getAdapter() != null));
		assertEquals(1, search2.listView.getAdapter().getCount());
		View row = search2.listView.getAdapter().getView(0, null, search2.listView);
		assertEquals("天津大众河西4S店", text(row, R.id.textView4));
		assertEquals("主营品牌：大众", text(row, R.id.textView1));
		assertEquals("公司地址：天津市河西区友谊路35号", text(row, R.id.textView2));
		ImageView picture = (ImageView) row.findViewById(R.id.imageView2);
		// The row's picture is set after the row is built, so its bitmap width is polled.
		assertTrue(waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 80));
		assertEquals("1002", tapRow(search2.listView, 0).getId());
		search2.backButton.performClick();
		assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void searchWithoutResultToasts() throws Exception {
		startApp();
		// Opened straight from an intent with the four search extras, skipping Search1Activity,
		// using a keyword that matches no shop.
		Intent intent = new Intent(app, Search2Activity.class).putExtra("key1", "不存在的店")
				.putExtra("key2", "全天津").putExtra("key3", "4S店").putExtra("key4", "不限");
		Search2Activity search2 = open(Search2Activity.class, intent);
		assertTrue(waitFor(() -> "没有搜索到相关商家！".equals(ShadowToast.getTextOfLatestToast())));
		// The adapter is still set when nothing is found, just with no rows.
		assertEquals(0, search2.listView.getAdapter().getCount());
	}

	@Test
	public void nearestShopsWithin5kmInOrder() throws Exception {
		MainActivity activity = startApp();
		// The fix comes before the tap so the list is built from it: two shops fall within 5 km,
		// nearest first.
		fix(39.118, 117.165);
		activity.nearButton.performClick();
		Near1Activity near1 = open(Near1Activity.class, nextActivity());
		ListView list = near1.listView;
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("天津一汽丰田南开4S店", text(list.getAdapter().getView(0, null, list), R.id.textView4));
		assertEquals("天津广汽本田和平4S店", text(list.getAdapter().getView(1, null, list), R.id.textView4));
		assertEquals("1003", tapRow(list, 1).getId());
	}

	@Test
	public void detailsSavedToFavouritesAreListed() throws Exception {
		MainActivity activity = startApp();
		Data shop = new Data("1006", "天津东丽奥迪4S店", "4S店", "奥迪", "天津市东丽区津塘公路88号", "022-24390006",
				Util.picBaseUrl + "audi.png", "39.09325", "117.31925");
		Near2Activity near2 = open(Near2Activity.class, new Intent(app, Near2Activity.class).putExtra("data", shop));
		assertEquals("天津东丽奥迪4S店", text(near2.getWindow().getDecorView(), R.id.textView1));
		assertEquals("类型：4S店", text(near2.getWindow().getDecorView(), R.id.textView2));
		assertEquals("联系电话：022-24390006", text(near2.getWindow().getDecorView(), R.id.textView5));
		assertTrue(waitFor(() -> ((BitmapDrawable) near2.imageView.getDrawable()).getBitmap().getWidth() == 80));

		near2.dialButton.performClick();
		assertEquals("tel:022-24390006", nextActivity().getDataString());
		near2.mapButton.performClick();
		// The map intent carries the coordinates as an array, latitude first, so index 1 is
		// 117.31925, the last constructor argument.
		assertEquals("117.31925", nextActivity().getStringArrayExtra("latlon")[1]);
		near2.wanshanButton.performClick();
		Intent wanshan = nextActivity();
		assertEquals(WanShanActivity.class.getName(), wanshan.getComponent().getClassName());
		assertEquals("1006", ((Data) wanshan.getSerializableExtra("data")).getId());

		// The favourite is saved from the details screen and then listed from the main screen's
		// label, so it must outlive the details activity.
		near2.collectButton.performClick();
		tap(activity.text_collect);
		CollectActivity collect = open(CollectActivity.class, nextActivity());
		assertEquals(1, collect.listView.getAdapter().getCount());
		assertEquals("022-24390006", tapRow(collect.listView, 0).getTele());
	}

	@Test
	public void emptyFavouritesAndDetailsWithoutMapToast() throws Exception {
		MainActivity activity = startApp();
		activity.collectButton.performClick();
		open(CollectActivity.class, nextActivity());
		// With nothing saved, the favourites screen still opens and only toasts.
		assertEquals("您还没有收藏商家！", ShadowToast.getTextOfLatestToast());
		Data shop = new Data("9", "新店", "4S店", "", "", "", "", "", "");
		Near2Activity near2 = open(Near2Activity.class, new Intent(app, Near2Activity.class).putExtra("data", shop));
		near2.mapButton.performClick();
		assertEquals("无地图信息！", ShadowToast.getTextOfLatestToast());
		// A shop whose coordinates are empty strings starts no map screen: nextActivity gives
		// null.
		assertEquals(null, nextActivity());
	}

	@Test
	public void aboutFromButtonOrLabel() throws Exception {
		MainActivity activity = startApp();
		activity.aboutButton.performClick();
		AboutActivity about = open(AboutActivity.class, nextActivity());
		assertTrue(text(about.getWindow().getDecorView(), R.id.textView1).startsWith("天津汽车4S店大全"));
		// The main screen's label reaches the same screen as the about button.
		tap(activity.text_about);
		assertEquals(AboutActivity.class.getName(), nextActivity().getComponent().getClassName());
	}
}
