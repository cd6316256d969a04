/*
 * Stand-in for the Baidu map SDK's BMapManager: no map engine runs and the key is not checked;
 * its location manager hands on the device's own fixes.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private MKLocationManager locationManager;

	public BMapManager(Context context) {
		locationManager = new MKLocationManager(context);
	}

	public boolean init(String key, Object listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
