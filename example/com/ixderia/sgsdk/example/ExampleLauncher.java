/*
 * Runs ExampleActivity under Robolectric against a StubServer and points both TGSDK host meta-data
 * keys at server.host(). An ActivityController drives the whole lifecycle: create, start and
 * resume, then five seconds of idling the main looper every 20 ms so callbacks posted from the
 * network thread get to run, then pause, stop and destroy before the server stops.
 */
package com.ixderia.sgsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.ixderia.sgsdk.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part for ExampleActivity, and no more: starts the stand-in server, installs the
 * app's meta-data (Robolectric reads none from a manifest) and runs the Activity's lifecycle.
 * Run it with: mvn -B -q test -Dtest=ExampleLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
	@Test
	public void run() throws Exception {
		// Sends android.util.Log output to standard output so the example's log lines show in the
		// test run.
		ShadowLog.stream = System.out;
		StubServer server = new StubServer(0, "interstitial");
		Application app = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString("TGSDK_APPID", "example-game");
		metaData.putInt("TGSDK_CHANNELID", 10035);
		metaData.putString("TGSDK_tgPublicHost", server.host());
		metaData.putString("TGSDK_tgSocialHost", server.host());
		// This must happen before create(), because onCreate is where TGSDK.initialize is called.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData = metaData;

		ActivityController<ExampleActivity> game = Robolectric.buildActivity(ExampleActivity.class);
		game.create().start().resume();
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		game.pause().stop().destroy();
		server.stop();
	}
}
