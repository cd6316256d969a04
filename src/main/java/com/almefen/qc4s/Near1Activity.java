/*
 * Lists shops and opens Near2Activity for a tapped row. Subclasses reuse it by setting title and
 * empty in an instance initializer, which runs before onCreate, and by overriding getList; the
 * base version shows MyService's result list. Each row map is turned into a Data through the keys
 * id, name, type, zypp, add, tel, img, lat and lon.
 */
package com.almefen.qc4s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

/**
 *@ClassName Near1Activity  附近商家
 *@Description  5公里内的商家(由近到远),点击进入Near2Activity
 */
public class Near1Activity extends Activity {
	ListView listView;
	ImageButton backButton;
	ArrayList<Map<String, String>> list;
	String title = "附近商家";
	String empty = "暂无您附近5公里内的商家信息！";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search2);
		((TextView) findViewById(R.id.textView1)).setText(title);
		listView = (ListView) findViewById(R.id.listView1);
		list = getList();
		// With no rows no adapter is set, so the list stays blank and no row can be tapped.
		if (list == null || list.size() == 0) {
			Toast toast = Toast.makeText(this, empty, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			listView.setAdapter(new Search2Activity.myAdapter(this, list));
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> map = list.get(position);
				Data data = new Data(map.get("id"), map.get("name"), map.get("type"), map.get("zypp"),
						map.get("add"), map.get("tel"), map.get("img"), map.get("lat"), map.get("lon"));
				Intent intent = new Intent(Near1Activity.this, Near2Activity.class);
				intent.putExtra("data", data);
				startActivity(intent);
			}
		});
		backButton = (ImageButton) findViewById(R.id.imageButton1);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Subclass hook; onCreate treats a null result as an empty list.
	 */
	ArrayList<Map<String, String>> getList() {
		return MyService.getResultList();
	}
}
