/*
 * STAND-IN for the SDK's server, which is not rebuilt here. It answers the protocol in
 * DESIGN.md from its own memory on 127.0.0.1: site config, users (register, login, bind),
 * counters (kept in `counters` and printed one line each), the ad config (naming StubADSDK)
 * and the placeholder CP image stubs/cp.png.
 */
package com.ixderia.sgsdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	/** Each counter received: its query values, "key" among them. */
	public final List<Map<String, String>> counters = new CopyOnWriteArrayList<>();
	private final List<String[]> users = new ArrayList<>(); // partner_uid, token, id, join_date
	private final List<String> cpScenes;
	private final HttpServer http;

	/** Starts on 127.0.0.1:port (0 for a free port), serving a CP image for each scene. */
	public StubServer(int port, String... cpScenes) throws IOException {
		this.cpScenes = Arrays.asList(cpScenes);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(Integer.parseInt(args[0]),
				Arrays.copyOfRange(args, 1, args.length));
		System.out.println("[stub server] listening on " + server.host());
	}

	/** host:port, as the tgPublicHost and tgSocialHost settings take it. */
	public String host() {
		return "127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new LinkedHashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		int status = HttpURLConnection.HTTP_OK;
		byte[] body;
		if (path.equals("/cp.png")) {
			body = Files.readAllBytes(Paths.get("stubs/cp.png"));
		} else {
			JSONObject reply;
			try {
				reply = answer(path, query);
			} catch (JSONException e) {
				reply = new JSONObject();
			}
			if (reply == null) {
				status = HttpURLConnection.HTTP_NOT_FOUND;
				reply = new JSONObject(Map.of("error", "no such path " + path));
			}
			body = reply.toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized JSONObject answer(String path, Map<String, String> query)
			throws JSONException {
		JSONObject reply = new JSONObject();
		switch (path) {
		case "/site":
			return reply.put("counter", "/counter").put("social", "/social");
		case "/counter":
			counters.add(query);
			System.out.println("[stub server] counter " + query);
			return reply.put("result", "ok");
		case "/adconfig":
			JSONObject cp = new JSONObject();
			for (String scene : cpScenes) {
				cp.put(scene, "/cp.png");
			}
			return reply.put("country_id", query.get("country"))
					.put("sdk", new JSONArray().put(StubADSDK.class.getName())).put("cp", cp);
		}
		if (!path.startsWith("/social/")) {
			return null;
		}
		String uid = query.get("partner_uid");
		String[] user = null;
		for (String[] known : users) {
			if (known[0].equals(uid)) {
				user = known;
			}
		}
		boolean newPlayer = user == null;
		if (path.endsWith("/register") && user != null) {
			return reply.put("error", "partner_uid " + uid + " is already registered");
		} else if (path.endsWith("/login")
				&& (user == null || !user[1].equals(query.get("access_token")))) {
			return reply.put("error", "wrong partner_uid or access_token");
		} else if (!path.matches("/social/(platform|partner)/(register|login)|/social/partner/bind")) {
			return null;
		}
		if (user == null) {
			user = new String[] { uid, query.get("access_token"),
					String.valueOf(users.size() + 1), LocalDate.now().toString() };
			users.add(user);
		}
		return reply.put("id", user[2]).put("join_date", user[3])
				.put("new_player", newPlayer ? "1" : "0");
	}
}
