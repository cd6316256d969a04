/*
 * Stand-in for the MobclickAgent analytics and update service, which can't be had here:
 * a plain stand-in whose calls do nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void update(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
