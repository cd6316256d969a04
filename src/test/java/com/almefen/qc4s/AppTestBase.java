/*
 * Gives each test a fresh app. Before each test, a local AppServer starts, Util's URLs and the
 * HTTP proxy are pointed at it, and MyService's static fields are reset; after each test, the
 * screen and service are destroyed and the server is stopped. startApp follows the real launch
 * order, while fix, idle and waitFor feed locations and run background work from the test thread.
 */
package com.almefen.qc4s;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import server.AppServer;

/** Runs the app as its host would: the server stand-in, the launcher, MyService and MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	AppServer server;
	Application app;
	ServiceController<MyService> service;
	ActivityController<MainActivity> main;

	@Before
	public void startServer() throws Exception {
		server = new AppServer();
		Util.url = "127.0.0.1:" + server.getPort() + "/qc4sproject";
		Util.picBaseUrl = "http://" + Util.url + "/pic/";
		// The proxy properties route every plain HTTP request, to any host, through the local
		// server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
		app = RuntimeEnvironment.getApplication();
		// MyService keeps its last fix in static fields, as a process that lives on would
		for (String name : new String[] { "minDisMap", "resultList" }) {
			setStatic(name, null);
		}
		setStatic("lat", "");
		setStatic("lon", "");
		MyService.flag = true;
	}

	@After
	public void stopAll() {
		// Skips main when a test has already destroyed it.
		if (main != null && !main.get().isDestroyed()) {
			main.destroy();
		}
		if (service != null) {
			service.destroy();
		}
		server.stop();
	}

	private static void setStatic(String name, Object value) throws Exception {
		Field field = MyService.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The launcher, then the service and the screen that it starts. */
	MainActivity startApp() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The intents that WelcomeActivity issued are taken back in order, so the service is
		// created before MainActivity is set up.
		service = Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create();
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		return main.get();
	}

	void fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		// simulateLocation passes the fix to registered listeners; idle then runs whatever they
		// posted to the main looper.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads work, handling their messages, until the condition holds (12 s at most). */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 240 rounds of 50 ms give the 12-second limit; idle runs before each check, so a
		// condition that is already true returns without sleeping.
		for (int i = 0; i < 240; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}
}
