/*
 * Checks the helper rules behind the screens on plain data and on the seeded shop table. It covers
 * distances in metres, filtering to a radius while recording the nearest shop, a stable sort by
 * distance, initList's coordinate shift and picture completion, address lookup and
 * Search2Activity's filters.
 */
package com.almefen.qc4s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The rules that the jobs rest on: Util, MyService.initList and Search2Activity.getList. */
public class RulesTest extends AppTestBase {

	private static Map<String, String> shop(String name, String lat, String lon, String dis) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("lat", lat);
		map.put("lon", lon);
		map.put("dis", dis);
		return map;
	}

	private static List<String> names(List<Map<String, String>> list) {
		List<String> names = new ArrayList<String>();
		for (Map<String, String> map : list) {
			names.add(map.get("name"));
		}
		return names;
	}

	@Test
	public void distanceInMetres() {
		// One degree of latitude comes to 111319.4908 m, so getDistance takes degrees and returns
		// metres; the same point given twice yields exactly 0.
		assertEquals(111319.4908, Util.getDistance(39, 117, 40, 117), 1e-4);
		assertEquals(0, Util.getDistance(39.1, 117.2, 39.1, 117.2), 0);
	}

	@Test
	public void listFromListKeepsNearbyAndRecordsNearest() {
		ArrayList<Map<String, String>> all = new ArrayList<Map<String, String>>();
		all.add(shop("无坐标", "", "", null));
		all.add(shop("远", "39.2", "117.2", null));// about 11 km
		all.add(shop("近", "39.11", "117.2", null));// about 1.1 km
		all.add(shop("边界", "39.145", "117.2", null));// about 5.0 km
		// The shop near 5 km lies between 5000 and 5010 m away, so it is dropped at radius 5000
		// and kept at 5010; the shop with empty coordinates is skipped both times.
		assertEquals(List.of("近"), names(Util.getListFromList(all, "39.1", "117.2", 5000)));
		// getMinDisMap reads static state left by the last getListFromList or getListFromCursor
		// call.
		assertEquals("近", Util.getMinDisMap().get("name"));
		assertEquals(List.of("近", "边界"), names(Util.getListFromList(all, "39.1", "117.2", 5010)));

		ArrayList<Map<String, String>> none = new ArrayList<Map<String, String>>();
		none.add(shop("无坐标", "", "", null));
		assertEquals(0, Util.getListFromList(none, "39.1", "117.2", 5000).size());
		// With no usable coordinates the list is empty, yet the nearest record is still the first
		// shop, with dis 9.9999999E7.
		assertEquals("无坐标", Util.getMinDisMap().get("name"));
		assertEquals("9.9999999E7", Util.getMinDisMap().get("dis"));
	}

	@Test
	public void sortByDistanceKeepsTies() {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		list.add(shop("c", "", "", "300.5"));
		list.add(shop("a1", "", "", "20"));
		list.add(shop("b", "", "", "100"));
		list.add(shop("a2", "", "", "20.0"));
		// The list is sorted in place and returned. 20 and 20.0 compare equal as numbers and keep
		// their input order, and null gives null.
		assertSame(list, Util.getSortList(list));
		assertEquals(List.of("a1", "a2", "b", "c"), names(list));
		assertNull(Util.getSortList(null));
	}

	@Test
	public void initListShiftsCoordinatesAndCompletesPictures() {
		startApp();
		MyService.db.execSQL("insert into qc4sTab(id, name, lat, lon, img) values(?,?,?,?,?)",
				new Object[] { "2001", "空店", null, null, null });
		MyService.db.execSQL("insert into qc4sTab(id, name, lat, lon, img) values(?,?,?,?,?)",
				new Object[] { "2002", "网图", "39.1", "", "http://other/p.png" });
		MyService.initList();
		Map<String, String> first = MyService.list.get(0);
		// The first seeded shop comes out with shifted coordinates, 39.12125 and 117.16425.
		assertEquals(39.12125, Double.parseDouble(first.get("lat")), 1e-5);
		assertEquals(117.16425, Double.parseDouble(first.get("lon")), 1e-5);
		// The first shop's picture comes back under Util.picBaseUrl; an empty img stays empty, and
		// a full URL is kept as stored.
		assertEquals(Util.picBaseUrl + "toyota.png", first.get("img"));
		assertEquals("", MyService.list.get(2).get("img"));
		// Indexes 9 and 10 are the two rows inserted above; their null columns come back as empty
		// strings.
		Map<String, String> empty = MyService.list.get(9);
		assertEquals("", empty.get("tel"));
		assertEquals("", empty.get("lat"));
		assertEquals("", empty.get("img"));
		Map<String, String> half = MyService.list.get(10);
		// With the longitude empty, the latitude is kept as stored, unshifted.
		assertEquals("39.1", half.get("lat"));
		assertEquals("http://other/p.png", half.get("img"));
	}

	@Test
	public void listFromCursorOverShopsTable() {
		startApp();
		Cursor cursor = MyService.db.rawQuery("select * from qc4sTab", null);
		// Within 4000 m of the fix two seeded shops remain, in this order, and the nearest record
		// keeps the raw table latitude.
		List<String> near = names(Util.getListFromCursor(cursor, "39.118", "117.165", 4000));
		cursor.close();
		assertEquals(List.of("天津一汽丰田南开4S店", "天津广汽本田和平4S店"), near);
		assertEquals("1001", Util.getMinDisMap().get("id"));
		assertEquals("39.1150", Util.getMinDisMap().get("lat"));
		cursor = MyService.db.rawQuery("select * from qc4sTab where id = ?", new String[] { "0" });
		assertEquals(0, Util.getListFromCursor(cursor, "39.118", "117.165", 4000).size());
		// An empty cursor gives an empty list and a null nearest record, unlike shops without
		// coordinates passed to getListFromList.
		assertNull(Util.getMinDisMap());
	}

	@Test
	public void addressOfNearestShop() {
		// getAdd gives the address of the shop near the point, null when none is near, and empty
		// for empty input.
		assertEquals("天津市东丽区津塘公路", Util.getAdd("39.09325", "117.31925"));
		assertNull(Util.getAdd("30.0", "100.0"));
		assertEquals("", Util.getAdd("", ""));
	}

	@Test
	public void searchRules() {
		startApp();
		Search2Activity search = new Search2Activity();
		assertEquals(List.of("天津东丽奥迪4S店", "天津空港别克4S店"), names(search.getList("", "东丽区", "4S店", "不限")));
		// A shop added to MyService.list at runtime is found too, so searches read that list and
		// not the database.
		MyService.list.add(new HashMap<String, String>(Map.of("type", "4S店", "name", "天津泰达丰田4S店", "add", "天津经济技术开发区二大街", "zypp", "丰田")));
		assertEquals(List.of("天津塘沽日产4S店", "天津开发区现代4S店", "天津泰达丰田4S店"), names(search.getList("", "滨海新区", "4S店", "不限")));
		assertEquals(List.of("天津北辰大众4S店"), names(search.getList("", "北辰区", "4S店", "不限")));
		assertEquals(List.of("天津大众河西4S店", "天津北辰大众4S店"), names(search.getList("", "全天津", "4S店", "大众")));
		assertEquals(List.of("天津河北汽修厂"), names(search.getList("", "全天津", "汽修厂", "丰田")));
		// A keyword with a space matches shops containing either word.
		assertEquals(List.of("天津一汽丰田南开4S店", "天津东丽奥迪4S店"), names(search.getList("红旗路 奥迪", "全天津", "4S店", "不限")));
		assertEquals(List.of("天津开发区现代4S店"), names(search.getList("开发区", "滨海新区", "4S店", "现代")));
	}
}
