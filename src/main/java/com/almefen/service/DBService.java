/*
 * Wraps a private SQLite file with two tables: config, a key-value store, and collect, the saved
 * shops keyed by shop id. checkCreateTable must have run before the other methods, since none of
 * them creates a table.
 */
package com.almefen.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.almefen.qc4s.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *@ClassName DBService  配置与收藏
 *@Description  config表存放用户名等配置项,collect表存放收藏的商户
 */
public class DBService {
	private SQLiteDatabase db;

	public DBService(Context context) {
		db = context.openOrCreateDatabase("qc4s_config.db", Context.MODE_PRIVATE, null);
	}

	//表不存在时建表
	public void checkCreateTable() {
		db.execSQL("create table if not exists config(key text primary key, value text)");
		db.execSQL("create table if not exists collect(id text primary key, name text, type text, zypp text,"
				+ " address text, tel text, img text, lat text, lon text)");
	}

	//取配置项,没有时返回null
	public String getConfigItem(String key) {
		Cursor cursor = db.rawQuery("select value from config where key = ?", new String[] { key });
		// key is the primary key, so at most one row can match.
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return value;
	}

	public void removeConfigItem(String key) {
		// Removing a key that is not stored changes nothing.
		db.execSQL("delete from config where key = ?", new Object[] { key });
	}

	//收藏商户
	public void saveCollect(Data data) {
		// The nine values bind to collect's columns by position, in the order of the create
		// statement.
		db.execSQL("insert or replace into collect values(?,?,?,?,?,?,?,?,?)", new Object[] { data.getId(), data.getName(),
				data.getType(), data.getZypp(), data.getAdd(), data.getTele(), data.getImg(), data.getLat(), data.getLon() });
	}

	//收藏列表,键与MyService的商户列表相同
	public ArrayList<Map<String, String>> getCollectList() {
		String[] keys = { "id", "name", "type", "zypp", "add", "tel", "img", "lat", "lon" };
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// select * returns columns in create order, and keys names them by position, so address
		// comes back as add, the key that Near1Activity reads.
		Cursor cursor = db.rawQuery("select * from collect", null);
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < keys.length; i++) {
				map.put(keys[i], cursor.getString(i));
			}
			list.add(map);
		}
		cursor.close();
		return list;
	}
}
