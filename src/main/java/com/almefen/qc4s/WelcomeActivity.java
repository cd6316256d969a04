/*
 * Starts MyService, opens MainActivity and finishes at once, so going back from the main screen
 * does not return here.
 */
package com.almefen.qc4s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 *@ClassName WelcomeActivity  启动界面
 *@Description  先启动MyService(加载商户列表、监听定位),再进入主界面
 */
public class WelcomeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, MyService.class));
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
