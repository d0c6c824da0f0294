// Stand-in for the app's backend (http://media.example/json/), used by the tests and the start command.
// It serves the catalogue in stubs/server/catalogue.json and keeps users and sessions in memory.
package com.norvivio.worldondemand.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {

	private static final String CATALOGUE = "stubs/server/catalogue.json";
	private static final String INVALID = "Invalid username or password";
	private static final String EXPIRED = "Your subscription has expired";
	private static final List<String> STATES = Arrays.asList("active", "disabled", "expired");
	private static final List<String> REGISTRATION_FIELDS =
			Arrays.asList("first_name", "last_name", "email", "password", "app", "source", "platform");

	/** A free user (keyed by e-mail) or a premium account (keyed by user name). */
	private static final class Account {
		final String id, name, email, password;
		final boolean premium;
		String state = "active", key = "", session = "";

		Account(String id, String name, String email, String password, boolean premium) {
			this.id = id;
			this.name = name;
			this.email = email;
			this.password = password;
			this.premium = premium;
		}
	}

	private final JSONArray live, movies;
	private final Map<String, Account> free = new HashMap<>(), premium = new HashMap<>();
	private final List<String> resets = new ArrayList<>(), requests = new ArrayList<>();
	private final HttpServer server;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);

	private StandInServer(String catalogue) throws IOException {
		try {
			JSONObject root = new JSONObject(catalogue);
			live = root.getJSONArray("live");
			movies = root.getJSONArray("movies");
		} catch (JSONException e) {
			throw new IOException("Unreadable catalogue " + CATALOGUE, e);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
	}

	/** Loads the catalogue, starts listening on a free port and makes it the JVM's HTTP proxy. */
	public static StandInServer start() throws IOException {
		StandInServer s = new StandInServer(new String(Files.readAllBytes(Paths.get(CATALOGUE)), StandardCharsets.UTF_8));
		s.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		return s;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Adds a paid account, or changes the state ("active", "disabled", "expired") of an existing one. */
	public synchronized void addPremiumAccount(String user, String password, String state) {
		if (!STATES.contains(state)) {
			throw new IllegalArgumentException("Unknown account state " + state);
		}
		Account a = premium.get(key(user));
		if (a == null) {
			a = new Account("P" + (premium.size() + 1), user, user, password, true);
			premium.put(key(user), a);
		}
		a.state = state;
	}

	public synchronized List<String> resetRequests() {
		return new ArrayList<>(resets);
	}

	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	public static String streamUrl(int channelId) {
		return "http://media.example/stream/" + channelId + ".m3u8";
	}

	public static String movieUrl(int movieId) {
		return "http://media.example/vod/" + movieId + ".mp4";
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath(), query = exchange.getRequestURI().getRawQuery();
			Map<String, String> params = form(query);
			params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			JSONObject reply;
			int status;
			synchronized (this) {
				requests.add(query == null ? path : path + "?" + query);
				try {
					reply = path.startsWith("/json/") ? answer(path.substring("/json/".length()), params) : null;
					status = reply == null ? 404 : 200;
				} catch (JSONException | RuntimeException e) {
					e.printStackTrace();
					reply = null;
					status = 500;
				}
			}
			byte[] body = (reply == null ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
		} finally {
			exchange.close();
		}
	}

	/** The reply to one request under /json/, or null for an unknown address. Callers hold the lock. */
	private JSONObject answer(String path, Map<String, String> p) throws JSONException {
		switch (path) {
		case "v2/save_free_user.jsp": return register(p);
		case "v2/validatefreeuser.jsp": return validateFree(p);
		case "validateuser_test.jsp": return validatePremium(p);
		case "v2/forgot_free_password.jsp": return forgot(free, p.get("email"));
		case "v2/forgot_password.jsp": return forgot(premium, p.get("email"));
		case "list_free_channels.jsp": return channels(true);
		case "list_live_channels.jsp": return isActive(byKey(p.get("key"))) ? channels(false) : json("error", "Invalid key");
		case "list_free_movies.jsp": return movies(true);
		case "list_movies.jsp": return isActive(byKey(p.get("key"))) ? movies(false) : json("error", "Invalid key");
		case "link_live_channel.jsp": return liveLink(p);
		case "link_movie.jsp": return movieLink(p);
		case "categories.jsp": return categories(p.get("type"));
		case "check_session.jsp": return checkSession(p.get("user"), p.get("session_id"));
		default: return null;
		}
	}

	private JSONObject register(Map<String, String> p) throws JSONException {
		for (String field : REGISTRATION_FIELDS) {
			if (p.get(field) == null || p.get(field).trim().isEmpty()) {
				return json("success", false, "message", "Please fill all the fields");
			}
		}
		String email = p.get("email");
		if (free.containsKey(key(email)) || premium.containsKey(key(email))) {
			return json("success", false, "message", "This e-mail address is already registered");
		}
		String name = p.get("first_name") + " " + p.get("last_name");
		free.put(key(email), new Account("F" + (free.size() + 1), name, email, p.get("password"), false));
		return json("success", true, "message", "Registration successful, you can now log in");
	}

	private JSONObject validateFree(Map<String, String> p) throws JSONException {
		Account a = free.get(key(p.get("user")));
		if (a == null || !a.password.equals(p.get("pass"))) {
			return json("validate", false, "info", INVALID);
		}
		return loggedIn(a, 1);
	}

	/** The subscription check: only accounts added by addPremiumAccount can pass it. */
	private JSONObject validatePremium(Map<String, String> p) throws JSONException {
		Account a = premium.get(key(p.get("user")));
		boolean known = a != null && ("1".equals(p.get("attempt"))
				? !a.key.isEmpty() && a.key.equals(p.get("token")) && sha256(a.password).equals(p.get("hash"))
				: a.password.equals(p.get("pass")));
		if (!known) {
			return json("validate", false, "expired", false, "info", INVALID);
		}
		if (a.state.equals("expired")) {
			return json("validate", false, "expired", true, "info", EXPIRED);
		}
		return loggedIn(a, a.state.equals("active") ? 1 : 0);
	}

	/** Starts a new session and device key for the account, replacing the previous ones. */
	private JSONObject loggedIn(Account a, int userStatus) throws JSONException {
		a.key = UUID.randomUUID().toString().replace("-", "");
		a.session = UUID.randomUUID().toString();
		JSONObject info = json("Name", a.name, "E-mail", a.email, "Subscription", a.premium ? "Premium" : "Free");
		if (a.premium) {
			info.put("Status", a.state.equals("active") ? "Active" : "Disabled");
		}
		return json("validate", true, "user_status", userStatus, "username", a.name, "subscriber_id", a.id,
				"key", a.key, "session_id", a.session, "multiple_login_check", "60",
				"info", info.toString(), "hash", sha256(a.password));
	}

	private JSONObject forgot(Map<String, Account> accounts, String email) throws JSONException {
		Account a = email == null ? null : accounts.get(key(email));
		if (a == null) {
			return json("success", false, "message", "No account is registered with this e-mail address");
		}
		resets.add(a.email);
		return json("success", true, "message", "Password reset instructions were sent to " + a.email);
	}

	private JSONObject channels(boolean freeOnly) throws JSONException {
		JSONArray names = new JSONArray(), order = new JSONArray();
		JSONObject lists = new JSONObject();
		for (Map.Entry<JSONObject, JSONArray> e : shown(live, "channels", freeOnly, (c, group) -> json("id", c.getInt("id"),
				"title", c.getString("title"), "logo", c.getString("logo"), "lang", group.getString("prefix"))).entrySet()) {
			names.put(e.getKey().getString("name"));
			order.put(e.getKey().getString("prefix"));
			lists.put(e.getKey().getString("prefix"), e.getValue());
		}
		return json("prefix_name", names, "prefix_order", order, "channel_list", lists);
	}

	private JSONObject movies(boolean freeOnly) throws JSONException {
		JSONArray names = new JSONArray();
		JSONObject content = new JSONObject();
		for (Map.Entry<JSONObject, JSONArray> e : shown(movies, "movies", freeOnly, (m, group) -> json("id", m.getInt("id"),
				"title", m.getString("title"), "logo", m.getString("logo"), "description", m.getString("description"),
				"sub_category_name", group.getString("name"))).entrySet()) {
			names.put(e.getKey().getString("name"));
			content.put(e.getKey().getString("name"), e.getValue());
		}
		return json("sub_cat", names, "content", content);
	}

	private JSONObject liveLink(Map<String, String> p) throws JSONException {
		int id = number(p.get("channel_id"));
		JSONObject channel = find(live, "channels", id);
		Account a = byKey(p.get("key"));
		if (a != null && a.state.equals("expired")) {
			return json("validate", true, "expired", true, "info", EXPIRED);
		}
		if (channel != null && (isActive(a) || channel.getBoolean("free"))) {
			return json("validate", true, "expired", false, "url", streamUrl(id), "info", "");
		}
		return json("validate", false, "expired", false, "info", "This channel needs a premium subscription");
	}

	private JSONObject movieLink(Map<String, String> p) throws JSONException {
		int id = number(p.get("channel_id"));
		JSONObject movie = find(movies, "movies", id);
		boolean allowed = movie != null && (movie.getBoolean("free") || isActive(byKey(p.get("key"))));
		return json("success", allowed, "link", allowed ? movieUrl(id) : "");
	}

	private JSONObject categories(String type) throws JSONException {
		boolean isLive = "live".equals(type);
		JSONArray result = new JSONArray();
		for (Map.Entry<JSONObject, JSONArray> e : shown(isLive ? live : "movie".equals(type) ? movies : new JSONArray(),
				isLive ? "channels" : "movies", false, (item, group) -> json("id", item.getInt("id"), "name", item.getString("title"))).entrySet()) {
			result.put(json("name", e.getKey().getString("name"), "items", e.getValue()));
		}
		return json("categories", result);
	}

	private JSONObject checkSession(String user, String sessionId) throws JSONException {
		boolean current = sessionId != null && !sessionId.isEmpty()
				&& Stream.concat(free.values().stream(), premium.values().stream())
						.anyMatch(a -> a.name.equals(user) && a.session.equals(sessionId));
		return json("current", current);
	}

	/** The premium account whose current device key this is, or null. */
	private Account byKey(String deviceKey) {
		return premium.values().stream()
				.filter(a -> !a.key.isEmpty() && a.key.equals(deviceKey)).findFirst().orElse(null);
	}

	private static boolean isActive(Account a) {
		return a != null && a.state.equals("active");
	}

	/** How one catalogue item of a group is listed. */
	private interface Entry {
		JSONObject of(JSONObject item, JSONObject group) throws JSONException;
	}

	/** The catalogue groups that have an item to show (all, or the free ones), each with its listed items. */
	private static Map<JSONObject, JSONArray> shown(JSONArray groups, String listName, boolean freeOnly, Entry entry)
			throws JSONException {
		Map<JSONObject, JSONArray> shown = new LinkedHashMap<>();
		for (int i = 0; i < groups.length(); i++) {
			JSONArray list = groups.getJSONObject(i).getJSONArray(listName), items = new JSONArray();
			for (int k = 0; k < list.length(); k++) {
				if (!freeOnly || list.getJSONObject(k).getBoolean("free")) {
					items.put(entry.of(list.getJSONObject(k), groups.getJSONObject(i)));
				}
			}
			if (items.length() > 0) {
				shown.put(groups.getJSONObject(i), items);
			}
		}
		return shown;
	}

	private static JSONObject find(JSONArray groups, String listName, int id) throws JSONException {
		for (int i = 0; i < groups.length(); i++) {
			JSONArray list = groups.getJSONObject(i).getJSONArray(listName);
			for (int k = 0; k < list.length(); k++) {
				if (list.getJSONObject(k).getInt("id") == id) {
					return list.getJSONObject(k);
				}
			}
		}
		return null;
	}

	private static JSONObject json(Object... namesAndValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			o.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return o;
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> params = new LinkedHashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String key(String name) {
		return name == null ? "" : name.toLowerCase(Locale.ROOT);
	}

	private static String sha256(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
