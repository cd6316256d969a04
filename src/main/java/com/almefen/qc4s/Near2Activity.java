/*
 * Shows one shop from the "data" extra and offers actions on it: dial, open the map, save it to
 * the collect table, or edit it in WanShanActivity, which receives the same Data. The picture
 * comes through AsyncImageLoader: a cached image is set at once, otherwise the callback sets it
 * when the download finishes.
 */
package com.almefen.qc4s;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almefen.image.AsyncImageLoader;

/**
 *@ClassName Near2Activity  商家详细信息
 *@Description  显示传入的"data":拨号、地图、收藏、完善信息
 */
public class Near2Activity extends Activity {
	Data data;
	ImageView imageView;
	Button dialButton, mapButton, collectButton, wanshanButton;
	ImageButton backButton;
	/**
	 * One loader per screen instance, so its cache starts empty each time this screen is created.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near2);
		data = (Data) getIntent().getExtras().getSerializable("data");
		((TextView) findViewById(R.id.textView1)).setText(data.getName());
		((TextView) findViewById(R.id.textView2)).setText("类型：" + data.getType());
		((TextView) findViewById(R.id.textView3)).setText("主营品牌：" + data.getZypp());
		((TextView) findViewById(R.id.textView4)).setText("公司地址：" + data.getAdd());
		((TextView) findViewById(R.id.textView5)).setText("联系电话：" + data.getTele());

		imageView = (ImageView) findViewById(R.id.imageView1);
		// 没有图片时显示默认图片moren
		if (!("".equals(data.getImg()) || Util.picUrl.equals(data.getImg()))) {
			// An img equal to Util.picUrl also counts as no picture. For other values the loader
			// returns a cached drawable or null; on null, the callback sets the image later on the
			// UI thread.
			Drawable cachedImage = asyncImageLoader.loadDrawable(data.getImg(), imageView, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
					imageView.setImageDrawable(imageDrawable);
				}
			}, this);
			if (cachedImage != null) {
				imageView.setImageDrawable(cachedImage);
			}
		}

		dialButton = (Button) findViewById(R.id.button1);
		dialButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_DIAL fills the dialer with the number and leaves placing the call to the
				// user.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.getTele())));
			}
		});
		mapButton = (Button) findViewById(R.id.button2);
		mapButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the latitude is checked; an empty latitude is how a shop without
				// coordinates shows up.
				if ("".equals(data.getLat())) {
					Toast toast = Toast.makeText(Near2Activity.this, "无地图信息！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Intent intent = new Intent(Near2Activity.this, LocationMap.class);
					intent.putExtra("latlon", new String[] { data.getLat(), data.getLon() });
					startActivity(intent);
				}
			}
		});
		collectButton = (Button) findViewById(R.id.button3);
		collectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The collect table is keyed by shop id, so saving the same shop again replaces
				// its row instead of adding one.
				MyService.dbservice.saveCollect(data);
				Toast.makeText(Near2Activity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
			}
		});
		wanshanButton = (Button) findViewById(R.id.button4);
		wanshanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Near2Activity.this, WanShanActivity.class);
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
}
