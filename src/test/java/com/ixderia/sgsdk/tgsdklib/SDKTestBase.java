/*
 * Base for Robolectric tests. Before each test it waits for the shared network thread to finish
 * its queue, drains RequestQueue, clears the TGSDK instance field and both site fields, and starts
 * a new StubServer. Subclasses call initialize() to get a started SDK with its startup counters,
 * events and results cleared. They then use await and settle to let network-thread work and
 * main-looper posts finish before asserting.
 */
package com.ixderia.sgsdk.tgsdklib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ixderia.sgsdk.stubs.StubADSDK;
import com.ixderia.sgsdk.stubs.StubServer;
import com.ixderia.sgsdk.tgsdklib.event.Event;
import com.ixderia.sgsdk.tgsdklib.event.EventDispatcher;
import com.ixderia.sgsdk.tgsdklib.queue.RequestQueue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/** A fresh TGSDK, stand-in server and event record for each test. */
public abstract class SDKTestBase {
	protected Application app;
	protected StubServer server;
	protected final List<Event> events = new CopyOnWriteArrayList<>();
	protected final List<String> results = new CopyOnWriteArrayList<>();

	@Before
	public void freshSDK() throws Exception {
		// Waiting on an empty task means every task queued by the previous test has finished,
		// because the single thread runs tasks in order; setup fails if this takes more than 10 s.
		TGSDKUtil.NETWORK.submit(() -> { }).get(10, TimeUnit.SECONDS);
		while (RequestQueue.getInstance().poll() != null) {
		}
		Field instance = TGSDK.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		TGSDKUtil.tgSocialSite = null;
		TGSDKUtil.tgCounterSite = null;
		StubADSDK.calls.clear();
		app = RuntimeEnvironment.getApplication();
		server = new StubServer(0, "cp1");
		EventDispatcher.getInstance().addListener(events::add);
	}

	@After
	public void stopAll() {
		TGSDK.onPause(null);
		server.stop();
	}

	/** The app's meta-data, as the host installs it from the manifest. */
	protected Bundle metaData() {
		Bundle bundle = new Bundle();
		// Installs a new empty bundle as the application's meta-data and returns it, so entries a
		// test adds afterwards are what the app sees.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData = bundle;
		return bundle;
	}

	protected void setHosts() {
		TGSDK.setSDKConfig("tgPublicHost", server.host());
		TGSDK.setSDKConfig("tgSocialHost", server.host());
	}

	/** A callback that records "ok <result>" or "fail <error>". */
	protected TGSDKServiceResultCallBack recorder() {
		return new TGSDKServiceResultCallBack() {
			@Override
			public void onSuccess(Object source, Map<String, String> result) {
				results.add("ok " + result);
			}

			@Override
			public void onFailure(Object source, String error) {
				results.add("fail " + error);
			}
		};
	}

	/** Initializes against the stand-in and waits until the device bind's active counter is in. */
	protected void initialize() throws Exception {
		setHosts();
		TGSDK.initialize(app, "app1", "7", recorder());
		// Waits for the active counter and a callback result, then calls settle() so trailing
		// network work ends before the lists are cleared; without it, late startup reports could
		// land in the test's lists.
		awaitCounter("active");
		await(() -> !results.isEmpty());
		settle();
		counters().clear();
		events.clear();
		results.clear();
	}

	protected List<Map<String, String>> counters() {
		return server.counters;
	}

	protected Map<String, String> awaitCounter(String key) {
		await(() -> counter(key) != null);
		return counter(key);
	}

	protected Map<String, String> counter(String key) {
		for (Map<String, String> counter : counters()) {
			if (key.equals(counter.get("key"))) {
				return counter;
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	protected void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// The main looper is idled between checks so callbacks posted from the network thread can
		// run; one last idle and check follow the deadline.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Lets queued network work finish, then runs what it posted. */
	protected void settle() throws Exception {
		// An empty task on the single network thread completes only after everything queued before
		// it.
		TGSDKUtil.NETWORK.submit(() -> { }).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
