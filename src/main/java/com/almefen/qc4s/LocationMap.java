/*
 * Centres a map on the "latlon" extra, a two-string array of latitude then longitude.
 */
package com.almefen.qc4s;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.MapView;

/**
 *@ClassName LocationMap  电子地图
 *@Description  以传入的"latlon"为中心显示地图并标注
 */
public class LocationMap extends Activity {
	MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] latlon = getIntent().getExtras().getStringArray("latlon");
		mapView = new MapView(this);
		// Both strings must parse as doubles; Near2Activity starts this screen only when the
		// latitude is non-empty.
		mapView.setCenter(Double.parseDouble(latlon[0]), Double.parseDouble(latlon[1]));
		setContentView(mapView);
	}
}
