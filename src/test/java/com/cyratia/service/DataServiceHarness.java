/*
 * Base for Robolectric tests of DataService. A subclass assigns service, then drives it with
 * command. command starts the service with an intent holding cmd and optional param1 and param2,
 * then runs the main looper until idle. broadcasts and deviceMessage read back what the
 * application has broadcast since the test began. Before each test FileProviderRoots.forget runs
 * and the GPS provider is enabled; after it, a service that was set gets exit and is then
 * destroyed.
 */
package com.cyratia.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import com.cyratia.FileProviderRoots;

/** What the DataService tests share: the service driven by intents as the main screen sends them, and its broadcasts. */
abstract class DataServiceHarness {
	final Application app = RuntimeEnvironment.getApplication();
	final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	ServiceController<DataService> service;

	@Before
	public void enableGps() throws Exception {
		FileProviderRoots.forget();
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void tearDown() {
		if (service != null) {
			// exit is sent while the service still exists, before destroy; tests that never set
			// service skip both steps.
			command("exit", null, null);
			service.destroy();
		}
	}

	void command(String cmd, String param1, String param2) {
		Intent intent = new Intent(app, DataService.class).putExtra("cmd", cmd);
		// Null params stay off the intent, so the service finds those extras absent rather than
		// holding null.
		if (param1 != null) intent.putExtra("param1", param1);
		if (param2 != null) intent.putExtra("param2", param2);
		// Every command uses flags 0 and start id 1, and the idle after it runs the work it
		// posted, so its effects are visible when command returns.
		service.withIntent(intent).startCommand(0, 1);
		ShadowLooper.idleMainLooper();
	}

	List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<>();
		// The shadow keeps every broadcast since the test began, so matches from earlier commands
		// are included, in send order.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) found.add(intent);
		}
		return found;
	}

	/**
	 * True when any broadcast of that action has all four string extras equal to the arguments; an
	 * absent extra never matches, and every argument must be non-null.
	 */
	boolean deviceMessage(String device, String name, String msg, String val) {
		for (Intent intent : broadcasts("STRACKS_UPDATE_DEVICE_MESSAGE")) {
			if (device.equals(intent.getStringExtra("device")) && name.equals(intent.getStringExtra("name"))
					&& msg.equals(intent.getStringExtra("msg"))
					&& val.equals(intent.getStringExtra("val"))) return true;
		}
		return false;
	}
}
