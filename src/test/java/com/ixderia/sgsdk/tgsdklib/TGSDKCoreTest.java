/*
 * Tests TGSDK's core: initializing and its failures, config lookup with a fallback to manifest
 * meta-data, user register, login and bind, counters in every form and their retry, payments, and
 * the heartbeat and session timers. Each test drives TGSDK against the test server and checks
 * three things: the strings the callbacks add to results, the counters the server recorded and the
 * events TGSDK dispatches.
 */
package com.ixderia.sgsdk.tgsdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import com.ixderia.sgsdk.stubs.StubServer;
import com.ixderia.sgsdk.tgsdklib.event.ActiveEvent;
import com.ixderia.sgsdk.tgsdklib.event.CounterEvent;
import com.ixderia.sgsdk.tgsdklib.event.Event;
import com.ixderia.sgsdk.tgsdklib.event.HeartbeatEvent;
import com.ixderia.sgsdk.tgsdklib.event.NewPlayerEvent;
import com.ixderia.sgsdk.tgsdklib.event.PaymentEvent;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TGSDKCoreTest extends SDKTestBase {

	/** The counters' keys, less a heartbeat that a late first run of the counter timer sends. */
	private List<String> counterKeys() {
		List<String> keys = new ArrayList<>();
		for (Map<String, String> counter : counters()) {
			// Comparing from the literal side means a counter with no "key" is kept rather than
			// throwing.
			if (!"heartbeat".equals(counter.get("key"))) {
				keys.add(counter.get("key"));
			}
		}
		return keys;
	}

	private long count(Class<? extends Event> type) {
		// isInstance counts subclasses too, so a subtype of the given event type is counted as
		// well.
		return events.stream().filter(type::isInstance).count();
	}

	@Test
	public void initializeBindsTheDeviceAndCallsBackOnTheMainThread() throws Exception {
		setHosts();
		final boolean[] onMain = new boolean[1];
		// An empty app id is given first with a null callback; the valid call that follows must
		// still succeed.
		TGSDK.initialize(app, "", "7", null);
		TGSDK.initialize(app, "app1", "7", new TGSDKServiceResultCallBack() {
			@Override
			public void onSuccess(Object source, Map<String, String> result) {
				// Records whether the success callback ran on the main looper, which the test
				// requires.
				onMain[0] = Looper.myLooper() == Looper.getMainLooper();
				results.add("ok");
			}

			@Override
			public void onFailure(Object source, String error) {
				results.add("fail " + error);
			}
		});
		await(() -> !results.isEmpty());
		assertEquals("ok", results.get(0));
		assertTrue(onMain[0]);
		// The active counter carries the app and channel ids exactly as they were passed.
		Map<String, String> active = awaitCounter("active");
		assertEquals("app1", active.get("appid"));
		assertEquals("7", active.get("channelid"));
	}

	@Test
	public void initializeWithoutAHostSaysWhichSettingIsMissing() throws Exception {
		TGSDK.initialize(app, "app1", "7", recorder());
		await(() -> !results.isEmpty());
		// setHosts() is skipped here, so the failure message has to name tgPublicHost.
		assertTrue(results.get(0), results.get(0).matches("fail .*tgPublicHost.*"));
	}

	@Test
	public void anEmptyAppIdMakesLaterCallsReturn() throws Exception {
		setHosts();
		// With an empty app id, later counter and login calls return without a callback or a
		// counter, and no ad can be shown.
		TGSDK.initialize(app, "", "7", recorder());
		TGSDK.SendCounter("later");
		TGSDK.userPlatformLogin("p1", "t", null, recorder());
		settle();
		assertTrue(results.isEmpty());
		assertTrue(counters().isEmpty());
		assertFalse(TGSDK.couldShowAd("video"));
	}

	@Test
	public void initializeReadsAppAndChannelFromMetaData() throws Exception {
		Bundle metaData = metaData();
		TGSDK.initialize(app, recorder());
		// The missing TGSDK_APPID is reported synchronously, so results is checked without
		// awaiting.
		assertEquals(Arrays.asList("fail TGSDK_APPID not found in AndroidManifest"), results);
		metaData.putString("TGSDK_APPID", "app9");
		// The channel is stored as an int, and the active counter reports it as the string "42".
		metaData.putInt("TGSDK_CHANNELID", 42);
		metaData.putString("TGSDK_tgPublicHost", server.host());
		metaData.putString("TGSDK_tgSocialHost", server.host());
		TGSDK.initialize(app, recorder());
		Map<String, String> active = awaitCounter("active");
		assertEquals("app9", active.get("appid"));
		assertEquals("42", active.get("channelid"));
	}

	@Test
	public void initializeWithoutChannelUsesTheDefaultChannel() throws Exception {
		setHosts();
		TGSDK.initialize(app, "app1", recorder());
		// Leaving out the channel id gives channel "10035".
		assertEquals("10035", awaitCounter("active").get("channelid"));
	}

	@Test
	public void settingsFallBackToPrefixedMetaData() throws Exception {
		initialize();
		Bundle metaData = metaData();
		// getSDKConfig falls back to "TGSDK_" plus the key in the meta-data and returns int values
		// as strings, so 30 becomes "30". A value set through setSDKConfig wins over the
		// meta-data, and an unknown key gives null.
		metaData.putInt("TGSDK_heartbeatInterval", 30);
		metaData.putString("TGSDK_shadowed", "manifest");
		assertEquals("30", TGSDK.getSDKConfig("heartbeatInterval"));
		TGSDK.setSDKConfig("shadowed", "set");
		assertEquals("set", TGSDK.getSDKConfig("shadowed"));
		assertNull(TGSDK.getSDKConfig("missing"));
		TGSDK.enableTestServer();
		// enableTestServer replaces both host settings.
		assertEquals("public.testserver.example", TGSDK.getSDKConfig("tgPublicHost"));
		assertEquals("social.testserver.example", TGSDK.getSDKConfig("tgSocialHost"));
		TGSDK.setDebugModel(true);
		assertTrue(TGSDK.getInstance().debugEnv && TGSDK.getInstance().enableLog);
	}

	@Test
	public void platformRegisterThenLoginKeepTheUserAndSendCounters() throws Exception {
		initialize();
		// The server numbers users from 1 in order of creation, so id 2 means this is its second
		// user. Registering reports new_player 1 and sends newplayer; logging in as the same user
		// reports new_player 0 and sends active.
		TGSDK.userPlatformRegister("p1", "tok", null, recorder());
		TGSDK.userPlatformLogin("p1", "tok", null, recorder());
		awaitCounter("active");
		String today = LocalDate.now().toString();
		assertEquals(Arrays.asList("ok {id=2, join_date=" + today + ", new_player=1}",
				"ok {id=2, join_date=" + today + ", new_player=0}"), results);
		assertEquals(Arrays.asList("newplayer", "active"), counterKeys());
		events.removeIf(CounterEvent.class::isInstance);
		assertTrue(events.get(0) instanceof NewPlayerEvent);
		assertTrue(events.get(1) instanceof ActiveEvent);
		// Both the user id and the join date are persisted in the "com.ixderia.tgsdk" preferences.
		assertEquals("2", app.getSharedPreferences("com.ixderia.tgsdk", 0).getString("tgid", ""));
		assertEquals(today, app.getSharedPreferences("com.ixderia.tgsdk", 0)
				.getString("userRegisterDate", ""));

		// Server error texts reach onFailure unchanged.
		TGSDK.userPlatformLogin("p1", "wrong", null, recorder());
		await(() -> results.size() == 3);
		assertEquals("fail wrong partner_uid or access_token", results.get(2));
		TGSDK.userPlatformRegister("p1", "tok", null, recorder());
		await(() -> results.size() == 4);
		assertEquals("fail partner_uid p1 is already registered", results.get(3));
	}

	@Test
	public void partnerRegisterLoginAndBindUseTheirOwnPaths() throws Exception {
		initialize();
		TGSDK.userPartnerRegister("p2", "tok", null, recorder());
		TGSDK.userPartnerLogin("p2", "tok", null, recorder());
		// The first bind of an unknown uid creates the user and sends newplayer then active, while
		// the repeat bind sends only active. That is how four calls produce five counters: two new
		// players and three actives.
		TGSDK.userPartnerBind("p3", "tok", null, recorder());
		TGSDK.userPartnerBind("p3", "tok", null, recorder());
		await(() -> results.size() == 4 && counterKeys().size() == 5);
		// Waits on past the expected totals, so a late extra counter would break the exact list
		// comparison.
		settle();
		assertTrue(results.toString(), results.stream().allMatch(r -> r.startsWith("ok")));
		assertEquals(Arrays.asList("newplayer", "active", "newplayer", "active", "active"),
				counterKeys());
		assertEquals(2, count(NewPlayerEvent.class));
		assertEquals(3, count(ActiveEvent.class));
	}

	@Test
	public void everySendCounterFormReachesTheServer() throws Exception {
		initialize();
		HashMap<String, String> params = new HashMap<>();
		params.put("b", "2");
		// The counter forms take JSON or map params plus an optional reliable flag, and the params
		// become query values.
		TGSDK.SendCounter("c1", new JSONObject().put("a", "1"), true);
		TGSDK.SendCounter("c2", params, false);
		TGSDK.SendCounter("c3", params);
		TGSDK.SendCounter("c4", false);
		TGSDK.SendCounter("c5");
		awaitCounter("c5");
		assertEquals(Arrays.asList("c1", "c2", "c3", "c4", "c5"), counterKeys());
		assertEquals("1", counter("c1").get("a"));
		assertEquals("2", counter("c3").get("b"));
		// Every counter gains bundle_id and tgid, even one sent with no params.
		assertEquals("org.robolectric.default", counter("c4").get("bundle_id"));
		assertEquals("1", counter("c4").get("tgid"));
		// The first event dispatched is c1's CounterEvent, which carries its key and params.
		CounterEvent first = (CounterEvent) events.get(0);
		assertEquals("c1", first.key);
		assertEquals("1", first.params.get("a"));
	}

	@Test
	public void aFailedReliableCounterIsSentAfterTheNextSuccess() throws Exception {
		initialize();
		String host = server.host();
		// Stopping the server makes both sends fail. The one-argument form is kept for a retry,
		// while the one sent with false is dropped.
		server.stop();
		TGSDK.SendCounter("kept");
		TGSDK.SendCounter("dropped", false);
		settle();
		server = new StubServer(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
		TGSDK.SendCounter("next");
		awaitCounter("kept");
		settle();
		// The kept counter is resent only after "next" succeeds, so it arrives second, and
		// "dropped" never arrives.
		assertEquals(Arrays.asList("next", "kept"), counterKeys());
	}

	@Test
	public void paymentsSendTheCounterAndDispatchAPaymentEvent() throws Exception {
		initialize();
		// The arguments are productId, paymentMethod, transactionId, currency, unitPrice,
		// quantity, paymentAmount and goodsAmount. The floats reach the server as "0.99" and
		// "2.97".
		TGSDK.PaymentCounter("gem", "card", "tx1", "USD", 0.99f, 3, 2.97f, 30);
		Map<String, String> payment = awaitCounter("payment");
		assertEquals("gem", payment.get("productId"));
		assertEquals("card", payment.get("paymentMethod"));
		assertEquals("tx1", payment.get("transactionId"));
		assertEquals("2.97", payment.get("paymentAmount"));
		assertEquals("0.99", payment.get("unitPrice"));
		assertEquals("30", payment.get("goodsAmount"));
		assertEquals("1", payment.get("userid"));
		PaymentEvent event = (PaymentEvent) events.get(0);
		assertEquals("gem card 2.97 tx1 30 USD 3", event.productId + " " + event.paymentMethod + " "
				+ event.paymentAmount + " " + event.transactionId + " " + event.goodsAmount
				+ " " + event.currency + " " + event.quantity);

		JSONObject fields = new JSONObject();
		for (String field : new String[] { "paymentMethod", "productId", "paymentAmount",
				"transactionId", "goodsAmount", "currency", "quantity" }) {
			fields.put(field, "v");
		}
		// A counter with the key "__TGSDK_PAYMENT__" and all seven payment fields is dispatched as
		// a PaymentEvent rather than a CounterEvent. With the earlier payment that makes two
		// PaymentEvents and no CounterEvent.
		TGSDK.SendCounter("__TGSDK_PAYMENT__", fields, true);
		settle();
		assertEquals(2, count(PaymentEvent.class));
		assertEquals(0, count(CounterEvent.class));
	}

	@Test
	public void timersBeatUntilPauseAndRestartOnResume() throws Exception {
		// Set before initialize, so the timers start with an interval of 1.
		TGSDK.setSDKConfig("heartbeatInterval", "1");
		initialize();
		await(() -> count(HeartbeatEvent.class) > 0);
		TGSDK.onPause(null);
		// The short sleep lets a beat already in flight land before the count is taken. The longer
		// sleep that follows is longer than one interval, so a timer that was still running would
		// add a beat.
		Thread.sleep(100);
		long beats = count(HeartbeatEvent.class);
		Thread.sleep(1300);
		assertEquals(beats, count(HeartbeatEvent.class));

		// Resuming sends heartbeat and session counters, and the beats start again.
		TGSDK.onResume(null);
		awaitCounter("heartbeat");
		awaitCounter("session");
		await(() -> count(HeartbeatEvent.class) > beats);
	}
}
