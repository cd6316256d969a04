/*
 * Lists forum posts, with the title above the author in each row, under a header taken from
 * CommonParam.publicName. Both values come from static fields rather than the intent, so they must
 * be set before this screen starts.
 */
package com.almefen.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almefen.dto.CommonParam;
import com.almefen.qc4s.R;

import java.util.List;

/**
 *@ClassName ForumListActivity  讨论区帖子列表
 *@Description  显示启动前放入forumList的帖子(标题、作者)
 */
public class ForumListActivity extends Activity {
	public static List forumList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search2);
		((TextView) findViewById(R.id.textView1)).setText(CommonParam.publicName);
		ListView listView = (ListView) findViewById(R.id.listView1);
		// forumList must be non-null and hold maps with title and author keys.
		listView.setAdapter(new SimpleAdapter(this, forumList, android.R.layout.simple_list_item_2,
				new String[] { "title", "author" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		ImageButton backButton = (ImageButton) findViewById(R.id.imageButton1);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
