package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the app's backend (the server under /fushou that util/Constants names), which
 * can't be had here. It keeps users, hospitals, favourites, orders and uploaded files in memory,
 * seeded from stubs/backend/seed.json, and computes every answer from what it holds. The SMS
 * gateway is not rebuilt: the code it would send is printed.
 * Run alone: {@code java stub.StubBackend [port]} from the project root (default port 18765).
 */
public class StubBackend {
	static final String CONTEXT = "/fushou";
	static final List<String> FINISHED = Arrays.asList("completed", "canceled", "pendingRefund",
			"pendingFinalPayment", "reviewed");

	private final HttpServer server;
	private final List<JsonObject> users = new ArrayList<>();
	private final List<JsonObject> hospitals = new ArrayList<>();
	private final List<JsonObject> orders = new ArrayList<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Integer> codesSent = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Random random = new Random();

	public StubBackend(int port, File seed) throws IOException {
		try (Reader reader = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
			JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
			load(data.getAsJsonArray("users"), users);
			load(data.getAsJsonArray("hospitals"), hospitals);
			load(data.getAsJsonArray("orders"), orders);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(CONTEXT, this::handle);
	}

	private static void load(JsonArray seed, List<JsonObject> target) {
		for (JsonElement e : seed) {
			target.add(e.getAsJsonObject());
		}
	}

	public StubBackend start() {
		server.start();
		System.out.println("stub backend on http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT);
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 18765);
		new StubBackend(port, new File("stubs/backend/seed.json")).start();
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
		byte[] body = readAll(ex.getRequestBody());
		Map<String, List<String>> p = parse(ex.getRequestURI().getRawQuery());
		if (!path.equals("/ws/user/update") && !path.startsWith("/common/file/upload")) {
			p.putAll(parse(new String(body, StandardCharsets.UTF_8)));
		}
		Answer a;
		try {
			a = route(path, p, body, ex);
		} catch (RuntimeException e) {
			a = new Answer(500, e.toString());
		}
		ex.getResponseHeaders().set("Content-Type", a.type);
		ex.sendResponseHeaders(a.code, a.bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(a.bytes);
		}
	}

	private Answer route(String path, Map<String, List<String>> p, byte[] body, HttpExchange ex) {
		JsonObject user = find(users, "userKey", one(p, "userkey"));
		switch (path) {
			case "/ws/userValidatePhone":
				return text(String.valueOf(find(users, "username", one(p, "phone")) != null));
			case "/ws/restfulSendValidCode":
				return sendCode(one(p, "mobile"));
			case "/ws/userValidateMessageCode":
				return text(String.valueOf(codeMatches(one(p, "phone"), one(p, "messageCode"))));
			case "/ws/userRegister":
				return register(one(p, "phone"), one(p, "password"), one(p, "messageCode"));
			case "/ws/userLogin": {
				JsonObject u = find(users, "username", one(p, "username"));
				if (u == null || !u.get("password").getAsString().equals(one(p, "password"))) {
					return result("error", new JsonPrimitive("用户名或密码错误"));
				}
				return result("success", publicUser(u));
			}
			case "/ws/user/updateDevice": {
				JsonObject u = find(users, "username", one(p, "username"));
				if (u == null) {
					return result("error", new JsonPrimitive("用户不存在"));
				}
				u.addProperty("registerId", one(p, "registerId"));
				System.out.println("device " + one(p, "registerId") + " bound to " + one(p, "username"));
				return result("success", new JsonPrimitive("绑定成功"));
			}
			case "/ws/user/update":
				return updateUser(new String(body, StandardCharsets.UTF_8));
			case "/common/file/upload.jhtml":
				return upload(ex, body);
			case "/hospital/query.jhtml": {
				JsonArray list = new JsonArray();
				for (JsonObject h : hospitals) {
					if (one(p, "serviceOpen") == null || String.valueOf(h.get("serviceOpen").getAsBoolean()).equals(one(p, "serviceOpen"))) {
						list.add(publicHospital(h));
					}
				}
				return content(list);
			}
		}
		if (path.startsWith("/upload/") && files.containsKey(path.substring(8))) {
			return new Answer(200, files.get(path.substring(8)), "image/png");
		}
		if (user == null) {
			return new Answer(path.startsWith("/ws/") ? 403 : 404, "无效的userkey");
		}
		switch (path) {
			case "/ws/user/favoriteList": {
				JsonArray list = new JsonArray();
				for (JsonElement id : user.getAsJsonArray("favorites")) {
					list.add(publicHospital(find(hospitals, "id", id.getAsString())));
				}
				return new Answer(200, list.toString());
			}
			case "/ws/user/saveHospital": {
				JsonArray favorites = new JsonArray();
				for (String id : all(p, "hospitalId")) {
					if (find(hospitals, "id", id) != null) {
						favorites.add(id);
					}
				}
				user.add("favorites", favorites);
				return result("success", new JsonPrimitive("保存成功"));
			}
			case "/ws/restful/order/query/pendingaccept": {
				JsonArray list = orders(null, "pendingAccept");
				int size = p.containsKey("pageSize") ? Integer.parseInt(one(p, "pageSize")) : list.size();
				int from = p.containsKey("pageNumber") ? (Integer.parseInt(one(p, "pageNumber")) - 1) * size : 0;
				JsonArray page = new JsonArray();
				for (int i = from; i < Math.min(list.size(), from + size); i++) {
					page.add(list.get(i));
				}
				return content(page);
			}
			case "/ws/restful/order/query/pendingstart":
				return content(orders(user, "pendingStartService"));
			case "/ws/restful/order/query/pzunfinished":
				return content(orders(user, "pendingStartService", "serviceStarted"));
			case "/ws/restful/order/query/pzfinished":
				return content(orders(user, FINISHED.toArray(new String[0])));
			case "/ws/restful/order/accept":
				return move(user, one(p, "sn"), "pendingAccept", "pendingStartService", null);
			case "/ws/restful/order/activate":
				return move(user, one(p, "sn"), "pendingStartService", "serviceStarted", "startTime");
			case "/ws/restful/order/confirmcomplete":
				return move(user, one(p, "sn"), "serviceStarted", "completed", "completeTime");
		}
		return new Answer(404, "请求地址不存在");
	}

	private Answer sendCode(String phone) {
		if (phone == null || !phone.matches("\\d{11}")) {
			return text("-1");
		}
		if (find(users, "username", phone) != null) {
			return text("phone registered");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		codesSent.merge(phone, 1, Integer::sum);
		System.out.println("SMS to " + phone + ": 验证码 " + code);
		return text(String.valueOf(codesSent.get(phone)));
	}

	private boolean codeMatches(String phone, String code) {
		return code != null && code.equals(codes.get(phone));
	}

	private Answer register(String phone, String password, String code) {
		if (phone == null || find(users, "username", phone) != null) {
			return result("error", new JsonPrimitive("手机号码被注册"));
		}
		if (!codeMatches(phone, code) || password == null || !password.matches("[0-9a-f]{32}")) {
			return result("error", new JsonPrimitive("验证码错误"));
		}
		codes.remove(phone);
		JsonObject u = new JsonObject();
		u.addProperty("id", String.valueOf(users.size() + 1));
		u.addProperty("username", phone);
		u.addProperty("password", password);
		u.addProperty("userKey", UUID.randomUUID().toString());
		u.addProperty("phone", phone);
		for (String zero : new String[]{"serviceCount", "point", "serverRate"}) {
			u.addProperty(zero, "0");
		}
		u.add("favorites", new JsonArray());
		users.add(u);
		return new Answer(200, publicUser(u).toString());
	}

	private Answer updateUser(String json) {
		JsonObject sent = JsonParser.parseString(json).getAsJsonObject();
		JsonObject u = find(users, "userKey", sent.has("userKey") ? sent.get("userKey").getAsString() : null);
		if (u == null) {
			return result("error", new JsonPrimitive("用户不存在"));
		}
		for (String key : new String[]{"nickname", "name", "phone", "gender", "imgUrl"}) {
			if (sent.has(key)) {
				u.add(key, sent.get(key));
			}
		}
		return result("success", new JsonPrimitive("修改成功"));
	}

	/** Multipart upload: keeps the first file part and answers the address it is served at. */
	private Answer upload(HttpExchange ex, byte[] body) {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		JsonObject answer = new JsonObject();
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			answer.addProperty("state", "FAIL");
			return new Answer(200, answer.toString());
		}
		byte[] boundary = ("\r\n--" + type.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.contains("filename=") ? text.indexOf("\r\n\r\n", text.indexOf("filename=")) : -1;
		int end = start < 0 ? -1 : text.indexOf(new String(boundary, StandardCharsets.ISO_8859_1), start);
		if (end < 0) {
			answer.addProperty("state", "FAIL");
			return new Answer(200, answer.toString());
		}
		String name = (files.size() + 1) + ".png";
		files.put(name, Arrays.copyOfRange(body, start + 4, end));
		answer.addProperty("state", "SUCCESS");
		answer.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + CONTEXT + "/upload/" + name);
		return new Answer(200, answer.toString());
	}

	/** Moves the caller's order from one state to the next; 403 when it is taken or not the caller's. */
	private Answer move(JsonObject user, String sn, String from, String to, String timeField) {
		JsonObject order = find(orders, "sn", sn);
		String owner = order == null || !order.has("serverId") ? null : order.get("serverId").getAsString();
		boolean mine = from.equals("pendingAccept") ? owner == null : user.get("id").getAsString().equals(owner);
		if (order == null || !mine || !order.get("status").getAsString().equals(from)) {
			return new Answer(403, order == null ? "订单不存在" : "订单已被抢或不属于该用户");
		}
		order.addProperty("status", to);
		if (timeField == null) {
			order.addProperty("serverId", user.get("id").getAsString());
		} else {
			order.addProperty(timeField, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		return result("success", publicOrder(order));
	}

	private JsonArray orders(JsonObject server, String... states) {
		JsonArray list = new JsonArray();
		for (JsonObject o : orders) {
			boolean mine = server == null || (o.has("serverId") && o.get("serverId").equals(server.get("id")));
			if (mine && Arrays.asList(states).contains(o.get("status").getAsString())) {
				list.add(publicOrder(o));
			}
		}
		return list;
	}

	private JsonObject publicOrder(JsonObject o) {
		JsonObject out = o.deepCopy();
		out.remove("hospitalId");
		out.remove("serverId");
		out.addProperty("hospitalName", find(hospitals, "id", o.get("hospitalId").getAsString()).get("name").getAsString());
		out.addProperty("price", o.get("amount").getAsString());
		out.addProperty("amountPaid", o.get("amount").getAsString());
		JsonObject server = o.has("serverId") ? find(users, "id", o.get("serverId").getAsString()) : null;
		if (server != null) {
			out.add("server", server.get("name"));
			out.add("serverName", server.get("name"));
			out.add("serverGender", server.get("gender"));
			out.add("serverAge", server.get("age"));
			out.add("serverPhone", server.get("phone"));
		}
		return out;
	}

	private static JsonObject publicUser(JsonObject u) {
		JsonObject out = new JsonObject();
		for (String key : new String[]{"id", "username", "userKey", "nickname", "name", "phone", "gender", "imgUrl",
				"serviceCount", "point", "serverRate"}) {
			if (u.has(key)) {
				out.add(key, u.get(key));
			}
		}
		return out;
	}

	private static JsonObject publicHospital(JsonObject h) {
		JsonObject out = h.deepCopy();
		out.remove("serviceOpen");
		return out;
	}

	private static JsonObject find(List<JsonObject> list, String key, String value) {
		for (JsonObject o : list) {
			if (value != null && o.has(key) && value.equals(o.get(key).getAsString())) {
				return o;
			}
		}
		return null;
	}

	private static Answer result(String type, JsonElement content) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.add("content", content);
		return new Answer(200, o.toString());
	}

	private static Answer content(JsonArray list) {
		JsonObject o = new JsonObject();
		o.add("content", list);
		o.addProperty("total", list.size());
		return new Answer(200, o.toString());
	}

	private static Answer text(String s) {
		return new Answer(200, s);
	}

	private static String one(Map<String, List<String>> p, String key) {
		return p.containsKey(key) ? p.get(key).get(0) : null;
	}

	private static List<String> all(Map<String, List<String>> p, String key) {
		return p.containsKey(key) ? p.get(key) : new ArrayList<String>();
	}

	private static Map<String, List<String>> parse(String query) {
		Map<String, List<String>> p = new HashMap<>();
		if (query == null || query.isEmpty()) {
			return p;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			try {
				String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
				p.computeIfAbsent(key, k -> new ArrayList<>()).add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (IOException | IllegalArgumentException e) {
				// a pair that is not form-encoded is left out
			}
		}
		return p;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static class Answer {
		final int code;
		final byte[] bytes;
		final String type;

		Answer(int code, String text) {
			this(code, text.getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
		}

		Answer(int code, byte[] bytes, String type) {
			this.code = code;
			this.bytes = bytes;
			this.type = type;
		}
	}
}
