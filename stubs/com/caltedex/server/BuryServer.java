package com.caltedex.server;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (not the real service) for the statistics server (BuyStatistics.STATISTICS_URL, path
 * /GameBury/add) and the crash-log collect server (BackService.UrlPath, path /GameBury/Add/), on
 * 127.0.0.1 and a free port. It takes the form posts jsContent, timestamp and sign, checks that
 * sign is the md5 of the timestamp and the sender's salt and that jsContent is a JSON object, and
 * answers {"status":0,"msg":...}; status 1 for a bad sign, 2 for content that is not JSON.
 */
public class BuryServer {

	public static final String STATISTICS_PATH = "/GameBury/add";
	public static final String COLLECT_PATH = "/GameBury/Add/";

	/** Every form post received, field -> value, plus "path" and the answered "status". */
	public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final HttpServer server;

	public BuryServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(STATISTICS_PATH, ex -> handle(ex, "addTimestamp", "YOUR_SIGN_SALT"));
		server.createContext(COLLECT_PATH, ex -> handle(ex, "addTimeStamp", "GameLobby_BuryAdd"));
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex, String timestampField, String salt) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		int status = 0;
		String msg = "ok";
		if (!md5(form.get(timestampField) + salt).equals(form.get("sign"))) {
			status = 1;
			msg = "sign error";
		} else if (!isJsonObject(form.get("jsContent"))) {
			status = 2;
			msg = "jsContent is not a JSON object";
		}
		form.put("path", ex.getRequestURI().getPath());
		form.put("status", "" + status);
		received.add(form);
		byte[] out = ("{\"status\":" + status + ",\"msg\":\"" + msg + "\"}").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static boolean isJsonObject(String s) {
		try {
			return s != null && JsonParser.parseString(s).isJsonObject();
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the stand-in and prints the settings that point the app at it. */
	public static void main(String[] args) throws IOException {
		BuryServer s = new BuryServer();
		System.out.println("-Dcaltedex.statistics_url=" + s.url(STATISTICS_PATH));
		System.out.println("-Dcaltedex.collect_url=" + s.url(COLLECT_PATH));
	}
}
