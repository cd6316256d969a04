/*
 * Prints the main screen's nearest-shop fields once a fix has filled them, or the latest toast
 * when no fix is given.
 */
package com.almefen.qc4s;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README), not a test: runs the app in Robolectric from its launcher with the
 * server stand-in, delivers the fix given as -Dlat and -Dlon, and prints what the main screen shows.
 */
public class StartApp extends AppTestBase {

	@Test
	public void run() throws Exception {
		MainActivity activity = startApp();
		String lat = System.getProperty("lat");
		String lon = System.getProperty("lon");
		// Both properties are needed; with only one, the toast branch runs.
		if (lat != null && lon != null) {
			fix(Double.parseDouble(lat), Double.parseDouble(lon));
			// The wait's result is not checked, so a name that never fills prints empty fields.
			waitFor(() -> activity.nameText.getText().length() > 0);
			System.out.println("最近的4S店：" + activity.nameText.getText() + "\n" + activity.zyppText.getText() + "\n地址："
					+ activity.addText.getText() + "\n电话：" + activity.telephoneNum.getText() + "\n距离：" + activity.distanceText.getText());
		} else {
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			System.out.println("提示：" + ShadowToast.getTextOfLatestToast());
		}
	}
}
