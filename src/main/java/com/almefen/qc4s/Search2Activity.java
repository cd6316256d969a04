/*
 * Shows the shops that match the search filters passed in by the starting intent. onCreate queues
 * message 1, which opens a progress dialog. It then starts a worker thread that reads the four
 * extras and filters MyService.list with getList, then sends message 2. On the main thread, the
 * handler wraps the result in myAdapter, closes the dialog and shows a toast if nothing matched.
 * The list field is written by the worker and read by the handler and by the click listener, which
 * copies the tapped row into a Data object and opens Near2Activity.
 */
package com.almefen.qc4s;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almefen.image.AsyncImageLoader;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

public class Search2Activity extends Activity {

	ListView listView;
	Adapter adapter;
	/**
	 * Stays null until the worker thread assigns it. After that it is only read, on the main
	 * thread, by the handler and the item-click listener.
	 */
	ArrayList<Map<String, String>> list;
	ImageButton backButton;
	ProgressDialog pd;

	/**
	 * Empty defaults; the worker thread replaces all four from the intent before getList runs.
	 */
	String keyword = "";
	String area = "";
	String type = "";
	String brand = "";

	/**
	 * This handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views. The worker only sends message numbers.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 启动页面开启progress
				pd = new ProgressDialog(Search2Activity.this);
				pd.setMessage("数据加载中...");
				pd.show();
				break;
			case 2:
				// Case 2 needs listView, which onCreate sets before returning. Message 1 was
				// queued earlier, so pd already exists by the time this runs.
				adapter = new myAdapter(Search2Activity.this, list);
				listView.setAdapter((ListAdapter) adapter);
				if (pd != null) {// dialog不为空
					if (pd.isShowing()) {// dialog显示状态
						pd.dismiss();// 删除dialog
					}
				}
				// An empty result still installs an empty adapter, so the list is cleared before
				// the toast appears.
				if (list.size() == 0) {
					Toast toast = Toast.makeText(Search2Activity.this, "没有搜索到相关商家！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				}
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search2);
		// Queued before the worker starts, so message 1 is always handled before message 2.
		// Neither is handled until onCreate returns.
		Message msg = new Message();
		msg.what = 1;
		myHandler.sendMessage(msg);
		// 获取关键词
		new Thread() {
			public void run() {
				Intent intent = getIntent();
				Bundle mybundle = intent.getExtras();
				// The intent must carry all four keys. keyword, type and brand are used in getList
				// without a null check.
				keyword = mybundle.getString("key1");
				area = mybundle.getString("key2");
				type = mybundle.getString("key3");
				brand = mybundle.getString("key4");
				// The filter runs off the main thread. list is assigned before message 2 is sent,
				// so the handler only ever sees the finished result.
				list = getList(keyword, area, type, brand);
				Message msg = new Message();
				msg.what = 2;
				myHandler.sendMessage(msg);

			};
		}.start();

		// Set after the thread starts but still inside onCreate, which is before any queued
		// message can run.
		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Search2Activity.this, Near2Activity.class);
				// position indexes the same list the adapter was built from, because rows exist
				// only after message 2 installed that adapter.
				Map<String, String> map = list.get(position);
				// Nine fields are passed to Data in this order; any key missing from the map is
				// passed as null.
				Data data = new Data(map.get("id"), map.get("name"), map.get("type"), map.get("zypp"),
						map.get("add"), map.get("tel"), map.get("img"), map.get("lat"), map.get("lon"));
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", data);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		backButton = (ImageButton) findViewById(R.id.imageButton1);
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Starts MainActivity without calling finish on this activity.
				Intent intent = new Intent(Search2Activity.this, MainActivity.class);
				startActivity(intent);

			}
		});

	}

	protected void onResume() {
		super.onResume();
		// Reports the resume and pause of this screen to MobclickAgent; the two calls are made in
		// matching pairs.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * An entry's "type" must contain type. If brand is not 不限, "zypp" must also contain brand. If
	 * area is not 全天津, the address must match the terms for that area, or contain area itself.
	 * Then each space-separated word of keyword is checked against "name" and "add". Every entry read
	 * needs non-null "type", "name" and "add", and "zypp" as well when brand is not 不限.
	 */
	public ArrayList<Map<String, String>> getList(String keyword, String area, String type, String brand) {
		// Worked case: keyword "A B" splits to ["A", "B"], so an entry whose name has B but not A
		// is still added, on the second word. Two spaces in a row give an empty word, which every
		// entry contains.
		String[] keywords = keyword.split(" ");
		ArrayList<Map<String, String>> list_result = new ArrayList<Map<String, String>>();
		// Matching entries are added as the same Map objects held by MyService.list, so the result
		// shares them rather than copying them.
		for (int i = 0; i < MyService.list.size(); i++) {
			if (MyService.list.get(i).get("type").toString().contains(type)) {
				if (brand.equals("不限")) {
					if (area.equals("全天津")) {
						// An entry is added once, at its first matching word. An empty keyword splits to
						// one empty word, which every string contains, so the keyword filter passes
						// everything.
						for (int j = 0; j < keywords.length; j++) {
							if (MyService.list.get(i).get("name").toString().contains(keywords[j])
									|| MyService.list.get(i).get("add").toString().contains(keywords[j])) {
								list_result.add(MyService.list.get(i));
								break;
							}
						}
					} else if (area.equals("东丽区")) {
						// Each area branch repeats the same keyword loop; only the address test in
						// front of it differs.
						if (MyService.list.get(i).get("add").toString().contains("东丽") || MyService.list.get(i).get("add").toString().contains("空港")) {
							for (int j = 0; j < keywords.length; j++) {
								if (MyService.list.get(i).get("name").toString().contains(keywords[j])
										|| MyService.list.get(i).get("add").toString().contains(keywords[j])) {
									list_result.add(MyService.list.get(i));
									break;
								}
							}
						}
					} else if (area.equals("滨海新区")) {
						if (MyService.list.get(i).get("add").toString().contains("塘沽")
								|| MyService.list.get(i).get("add").toString().contains("汉沽")
								|| MyService.list.get(i).get("add").toString().contains("大港")
								|| MyService.list.get(i).get("add").toString().contains("开发区")
								|| MyService.list.get(i).get("add").toString().contains("保税")) {
							for (int j = 0; j < keywords.length; j++) {
								if (MyService.list.get(i).get("name").toString().contains(keywords[j])
										|| MyService.list.get(i).get("add").toString().contains(keywords[j])) {
									list_result.add(MyService.list.get(i));
									break;
								}
							}
						}
					} else {
						// Any other area is matched as a plain substring of the address.
						if (MyService.list.get(i).get("add").toString().contains(area)) {
							for (int j = 0; j < keywords.length; j++) {
								if (MyService.list.get(i).get("name").toString().contains(keywords[j])
										|| MyService.list.get(i).get("add").toString().contains(keywords[j])) {
									list_result.add(MyService.list.get(i));
									break;
								}
							}
						}
					}
				} else {
					// This half mirrors the 不限 branch above, gated first by the brand test on
					// "zypp".
					if (MyService.list.get(i).get("zypp").toString().contains(brand)) {
						if (area.equals("全天津")) {
							for (int j = 0; j < keywords.length; j++) {
								if (MyService.list.get(i).get("name").toString().contains(keywords[j])
										|| MyService.list.get(i).get("add").toString().contains(keywords[j])) {
									list_result.add(MyService.list.get(i));
									break;
								}
							}
						} else if (area.equals("东丽区")) {
							if (MyService.list.get(i).get("add").toString().contains("东丽")
									|| MyService.list.get(i).get("add").toString().contains("空港")) {
								for (int j = 0; j < keywords.length; j++) {
									if (MyService.list.get(i).get("name").toString().contains(keywords[j])
											|| MyService.list.get(i).get("add").toString().contains(keywords[j])) {
										list_result.add(MyService.list.get(i));
										break;
									}
								}
							}
						} else if (area.equals("滨海新区")) {
							if (MyService.list.get(i).get("add").toString().contains("塘沽")
									|| MyService.list.get(i).get("add").toString().contains("汉沽")
									|| MyService.list.get(i).get("add").toString().contains("大港")
									|| MyService.list.get(i).get("add").toString().contains("开发区")
									|| MyService.list.get(i).get("add").toString().contains("保税")) {
								for (int j = 0; j < keywords.length; j++) {
									if (MyService.list.get(i).get("name").toString().contains(keywords[j])
											|| MyService.list.get(i).get("add").toString().contains(keywords[j])) {
										list_result.add(MyService.list.get(i));
										break;
									}
								}
							}
						} else {
							if (MyService.list.get(i).get("add").toString().contains(area)) {
								for (int j = 0; j < keywords.length; j++) {
									if (MyService.list.get(i).get("name").toString().contains(keywords[j])
											|| MyService.list.get(i).get("add").toString().contains(keywords[j])) {
										list_result.add(MyService.list.get(i));
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		return list_result;
	}

	/**
	 * Being static, it holds no reference to the activity other than the Context passed in. Each
	 * instance owns its own AsyncImageLoader.
	 */
	static class myAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<Map<String, String>> list;
		private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

		public myAdapter(Context context, ArrayList<Map<String, String>> list) {
			this.context = context;
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// For a negative position or an empty list it returns null, so no row view is
			// produced.
			if (position < 0) {
				return view;
			}
			if (list.size() <= 0) {
				return view;
			}
			// A recycled row keeps its old contents, so every text field and the image below are
			// set again for this position.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.collect_1, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.imageView2);
			TextView zyppText = (TextView) convertView.findViewById(R.id.textView1);
			TextView addText = (TextView) convertView.findViewById(R.id.textView2);
			TextView nameText = (TextView) convertView.findViewById(R.id.textView4);

			Map<String, String> map = list.get(position);
			nameText.setText(map.get("name"));
			// If "zypp" or "add" is missing, string concatenation shows the text "null" after the
			// label.
			zyppText.setText("主营品牌：" + map.get("zypp"));
			addText.setText("公司地址：" + map.get("add"));

			// An empty image value, or one equal to Util.picUrl, shows the default drawable
			// instead of loading. The tag keeps a late picture off a row that shows another shop now.
			img.setTag(map.get("img"));
			if (!("".equals(map.get("img")) || Util.picUrl.equals(map.get("img")))) {
				Drawable cacheImage = asyncImageLoader.loadDrawable(map.get("img"), img, new AsyncImageLoader.ImageCallback() {

					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						if (imageView != null && imageUrl.equals(imageView.getTag())) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				}, context);

				// A non-null return is applied at once; otherwise the default shows until the
				// callback sets the image.
				if (cacheImage != null) {
					img.setImageDrawable(cacheImage);
				} else {
					img.setImageResource(R.drawable.moren);
				}
			} else {
				img.setImageResource(R.drawable.moren);
			}
			return convertView;
		}

	}

}
