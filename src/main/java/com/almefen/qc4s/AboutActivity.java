/*
 * Shows the about layout and nothing else; it keeps no state and sets no listeners.
 */
package com.almefen.qc4s;

import android.app.Activity;
import android.os.Bundle;

/**
 *@ClassName AboutActivity  关于
 */
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
