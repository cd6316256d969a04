/*
 * Stand-in for the Baidu map SDK's map view: no map is rendered. It keeps the centre it is given
 * and shows a plain placeholder, marked at that centre.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class MapView extends View {

	private double[] center;
	private Paint paint = new Paint();

	public MapView(Context context) {
		super(context);
		setBackgroundColor(0xFFDDE8D0);
		paint.setColor(Color.RED);
	}

	public void setCenter(double lat, double lon) {
		center = new double[] { lat, lon };
		invalidate();
	}

	public double[] getCenter() {
		return center;
	}

	protected void onDraw(Canvas canvas) {
		if (center != null) {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 12, paint);
		}
	}
}
