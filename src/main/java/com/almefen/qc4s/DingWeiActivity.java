/*
 * Shows the position MyService last recorded and, when confirmed, returns it to the calling screen
 * with result code 3 and the extras lat and lon. An empty latitude means there is no fix yet. In
 * that case the screen shows a message instead, and the button only shows a toast.
 */
package com.almefen.qc4s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 *@ClassName DingWeiActivity  定位
 *@Description  显示当前位置,确定后以结果码3返回lat、lon
 */
public class DingWeiActivity extends Activity {
	Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingwei);
		((TextView) findViewById(R.id.textView1)).setText("".equals(MyService.getLat()) ? "暂时无法获得您的位置信息！"
				: "您当前的位置：" + MyService.getLat() + "," + MyService.getLon());
		okButton = (Button) findViewById(R.id.button1);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the position again at click time, since a fix may have arrived after the
				// screen opened.
				if ("".equals(MyService.getLat())) {
					Toast toast = Toast.makeText(DingWeiActivity.this, "暂时无法获得您的位置信息！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("lat", MyService.getLat());
					intent.putExtra("lon", MyService.getLon());
					setResult(3, intent);
					finish();
				}
			}
		});
	}
}
