// Stand-in for the app's backend (Constants.BASEURL's api_home/<name>/2/android calls): a small
// HTTP server on 127.0.0.1 that keeps users, PINs and devices in memory, "mails" by writing text
// files to outbox/ and lists the backups kept as files in backups/<user_id>/.
package com.miravex.host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Backend {

	private static final String PREFIX = "/cellphonemanager/api_home/";
	private static final String SUFFIX = "/2/android";

	private static String baseUrl;
	private static File dir;
	private static int nextUserId = 1;
	private static int nextMail = 1;
	private static final Map<String, String> usersByFacebookId = new HashMap<String, String>();
	private static final Map<String, String> usersByEmail = new HashMap<String, String>();
	private static final Map<String, String> emailsByUser = new HashMap<String, String>();
	private static final Map<String, String> pins = new HashMap<String, String>();
	private static final Map<String, String> devices = new HashMap<String, String>();

	/**
	 * Starts the server once, points the app's BASEURL setting at it and returns that address.
	 */
	public static synchronized String start() {
		if (baseUrl == null) {
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				server.createContext("/", new HttpHandler() {
					@Override
					public void handle(HttpExchange exchange) throws IOException {
						answer(exchange);
					}
				});
				server.start();
				baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/cellphonemanager/";
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("birthdaycontact.baseurl", baseUrl);
		return baseUrl;
	}

	/**
	 * The data root: outbox/ (one file per mail) and backups/<user_id>/ (the backups kept).
	 */
	public static synchronized File dir() {
		if (dir == null) {
			try {
				dir = Files.createTempDirectory("birthdaycontact-backend").toFile();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			new File(dir, "outbox").mkdirs();
			new File(dir, "backups").mkdirs();
		}
		return dir;
	}

	/**
	 * device_id -> registration_id, as posted to saveDevices.
	 */
	public static synchronized Map<String, String> devices() {
		return new HashMap<String, String>(devices);
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		JSONObject json = null;
		if (path.startsWith(PREFIX) && path.endsWith(SUFFIX)) {
			String name = path.substring(PREFIX.length(), path.length() - SUFFIX.length());
			Map<String, String> form = parse(read(exchange.getRequestBody()));
			try {
				json = call(name, form);
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		if (json == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = json.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static synchronized JSONObject call(String name, Map<String, String> form) throws Exception {
		if (name.equals("saveDevices")) {
			devices.put(field(form, "device_id"), field(form, "registration_id"));
			return ok();
		} else if (name.equals("fb_login")) {
			String facebookId = field(form, "facebook_id");
			if (facebookId.length() == 0) {
				return failed("No Facebook id");
			}
			String userId = usersByFacebookId.get(facebookId);
			if (userId == null) {
				// A user who registered for backups first keeps that account.
				String email = field(form, "registered_email");
				userId = usersByEmail.get(email);
				if (userId == null) {
					userId = newUser(email);
				}
				usersByFacebookId.put(facebookId, userId);
			}
			return ok().put("user_id", userId);
		} else if (name.equals("registerUser")) {
			String email = field(form, "email_id");
			if (email.length() == 0) {
				return failed("No email");
			}
			String userId = usersByEmail.get(email);
			if (userId == null) {
				userId = newUser(email);
			}
			return ok().put("user_id", userId);
		} else if (name.equals("savePassword")) {
			String email = field(form, "registered_email");
			if (!usersByEmail.containsKey(email)) {
				return failed("This email is not registered");
			}
			pins.put(email, field(form, "password"));
			return ok();
		} else if (name.equals("checkPassword")) {
			String pin = pins.get(field(form, "registered_email"));
			if (pin == null || !pin.equals(field(form, "password"))) {
				return failed("Wrong PIN");
			}
			return ok();
		} else if (name.equals("sendPassword")) {
			String email = field(form, "registered_email");
			String pin = pins.get(email);
			if (pin == null) {
				return failed("No PIN is kept for this email");
			}
			mail(email, "Your PIN", "Your PIN is " + pin + "\n");
			return ok();
		} else if (name.equals("get_previous_contact_backup")) {
			File folder = backups(field(form, "user_id"));
			if (folder == null) {
				return failed("Unknown user");
			}
			JSONArray data = new JSONArray();
			File[] files = folder.listFiles();
			if (files != null) {
				Arrays.sort(files);
				SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
				for (File file : files) {
					JSONObject backup = new JSONObject();
					backup.put("cb_id", file.getName());
					backup.put("date", day.format(new Date(file.lastModified())));
					backup.put("name", file.getName());
					data.put(backup);
				}
			}
			return ok().put("data", data);
		} else if (name.equals("sendBackupAgain")) {
			String userId = field(form, "user_id");
			File folder = backups(userId);
			String backupId = field(form, "cb_id");
			if (folder == null || backupId.contains("/") || !new File(folder, backupId).isFile()) {
				return failed("No such backup");
			}
			String email = emailsByUser.get(userId);
			if (email == null) {
				return failed("No email is registered for this user");
			}
			mail(email, "Your contact backup " + backupId, new String(Files.readAllBytes(new File(folder, backupId).toPath()), "UTF-8"));
			return ok();
		}
		return null;
	}

	private static String newUser(String email) {
		String userId = String.valueOf(nextUserId++);
		if (email.length() > 0) {
			usersByEmail.put(email, userId);
			emailsByUser.put(userId, email);
		}
		return userId;
	}

	/**
	 * The backups folder of a known user, null for anyone else.
	 */
	private static File backups(String userId) {
		if (!userId.matches("[1-9][0-9]{0,8}") || Integer.parseInt(userId) >= nextUserId) {
			return null;
		}
		return new File(new File(dir(), "backups"), userId);
	}

	private static void mail(String to, String subject, String body) throws IOException {
		File file = new File(new File(dir(), "outbox"), "mail-" + (nextMail++) + ".txt");
		OutputStream out = new FileOutputStream(file);
		out.write(("To: " + to + "\nSubject: " + subject + "\n\n" + body).getBytes("UTF-8"));
		out.close();
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("status", "1");
	}

	private static JSONObject failed(String message) throws Exception {
		return new JSONObject().put("status", "0").put("message", message);
	}

	private static String field(Map<String, String> form, String name) {
		String value = form.get(name);
		return value == null ? "" : value;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static Map<String, String> parse(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return form;
	}
}
