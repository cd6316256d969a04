/*
 * Builds the shop database. SQLiteOpenHelper calls onCreate only when qc4s.db does not yet exist;
 * it then creates qc4sTab and fills it from the raw shops resource, one row per line.
 */
package com.almefen.qc4s;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 *@ClassName DatabaseHelper  商户数据库
 *@Description  首次打开时由res/raw/shops.txt建立qc4sTab
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private Context context;

	public DatabaseHelper(Context context) {
		// Version 1 with an empty onUpgrade, so an existing database keeps its first schema and
		// rows.
		super(context, "qc4s.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table qc4sTab(_id integer primary key autoincrement, id text, name text, type text,"
				+ " zypp text, address text, tel text, img text, lat text, lon text)");
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.shops), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// Each line must hold nine tab-separated fields in column order; the -1 limit
				// keeps trailing empty fields, so all nine placeholders get a value.
				db.execSQL("insert into qc4sTab(id, name, type, zypp, address, tel, img, lat, lon) values(?,?,?,?,?,?,?,?,?)",
						line.split("\t", -1));
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
