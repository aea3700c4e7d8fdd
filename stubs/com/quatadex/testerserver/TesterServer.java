/*
 * Stand-in for the QuataDex tester server that the tester SDK (com.quatadex.android) talks to.
 * Listens on 127.0.0.1 (free port by default) and answers JSON over HTTP POST:
 *   /identify       {app, versionName, versionNumber} -> {users (for quick login), endpoints.regeneratePasscodeUrl, splashMessage}
 *   /login          {email, passcode?}  -> {status}: OK, WRONG_CREDENTIALS (401), BAD_ENVIRONMENT (403)
 *   /resetpasscode  {email}             -> {error}: false for a known tester, true (404) for another
 *   /message        any JSON object     -> kept in messages (header X-QuataDex-User in messageUsers)
 *   GET /avatar/N.png                   -> a small PNG for tester N
 * Run alone: java -cp <classes + android-all> com.quatadex.testerserver.TesterServer [port]
 */
package com.quatadex.testerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class TesterServer implements HttpHandler {

    /** The SDK's anonymous login address. */
    public static final String ANONYMOUS = "anonymous@mail.example";

    /** Testers: email, name, passcode. Tests may change the list. */
    public final List<JSONObject> users = Collections.synchronizedList(new ArrayList<JSONObject>());
    public boolean anonymousAllowed = true;
    /** Testers listed by identify for login with a tap (no passcode); false lists none. */
    public boolean quickLogin = true;
    public String splashHash = "w1";
    public String splashMessage = "Welcome, testers! Notes: https://notes.quatadex.example/6.4";
    /** Every message JSON received on /message, and the tester each came from. */
    public final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<String> messageUsers = Collections.synchronizedList(new ArrayList<String>());
    /** E-mails a new passcode was sent to. */
    public final List<String> passcodeResets = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;

    public TesterServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        addUser("anna@testers.example", "Anna Tester", "1234");
        addUser("ben@testers.example", "Ben Tester", "5678");
    }

    public static TesterServer start() throws IOException {
        TesterServer s = new TesterServer(0);
        s.server.start();
        return s;
    }

    public void addUser(String email, String name, String passcode) {
        try {
            users.add(new JSONObject().put("email", email).put("name", name).put("passcode", passcode));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    JSONObject findUser(String email) {
        synchronized (users) {
            for (JSONObject u : users) {
                if (u.optString("email").equalsIgnoreCase(email)) {
                    return u;
                }
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/avatar/")) {
                avatar(ex, Integer.parseInt(path.replaceAll("\\D", "")));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                answer(ex, 405, new JSONObject().put("error", true));
                return;
            }
            JSONObject body = new JSONObject(read(ex.getRequestBody()));
            if (path.endsWith("/identify")) {
                identify(ex, body);
            } else if (path.endsWith("/login")) {
                login(ex, body);
            } else if (path.endsWith("/resetpasscode")) {
                boolean known = findUser(body.optString("email")) != null;
                if (known) {
                    passcodeResets.add(body.optString("email"));
                }
                answer(ex, known ? 200 : 404, new JSONObject().put("error", !known));
            } else if (path.endsWith("/message")) {
                messages.add(body);
                messageUsers.add(ex.getRequestHeaders().getFirst("X-QuataDex-User"));
                answer(ex, 200, new JSONObject().put("status", "OK"));
            } else {
                answer(ex, 404, new JSONObject().put("error", true));
            }
        } catch (JSONException e) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
        } catch (NumberFormatException e) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        }
    }

    void identify(HttpExchange ex, JSONObject body) throws IOException, JSONException {
        if (body.optString("app").isEmpty()) {
            answer(ex, 400, new JSONObject().put("error", true));
            return;
        }
        JSONArray list = new JSONArray();
        synchronized (users) {
            for (int i = 0; quickLogin && i < users.size(); i++) {
                JSONObject u = users.get(i);
                list.put(new JSONObject().put("email", u.getString("email")).put("name", u.getString("name"))
                        .put("avatarUrl", getUrl() + "/avatar/" + i + ".png"));
            }
        }
        answer(ex, 200, new JSONObject().put("users", list)
                .put("endpoints", new JSONObject().put("regeneratePasscodeUrl", getUrl() + "/resetpasscode"))
                .put("splashMessage", new JSONObject().put("hash", splashHash).put("message", splashMessage)));
    }

    /**
     * No passcode: quick login of a listed tester, or anonymous when allowed. Otherwise the passcode
     * must be the tester's.
     */
    void login(HttpExchange ex, JSONObject body) throws IOException, JSONException {
        String email = body.optString("email");
        String passcode = body.isNull("passcode") ? null : body.getString("passcode");
        JSONObject user = findUser(email);
        String status;
        if (ANONYMOUS.equals(email) && passcode == null) {
            status = anonymousAllowed ? "OK" : "BAD_ENVIRONMENT";
        } else if (user != null && (passcode == null ? quickLogin : passcode.equals(user.getString("passcode")))) {
            status = "OK";
        } else {
            status = "WRONG_CREDENTIALS";
        }
        answer(ex, "OK".equals(status) ? 200 : "WRONG_CREDENTIALS".equals(status) ? 401 : 403,
                new JSONObject().put("status", status));
    }

    void avatar(HttpExchange ex, int index) throws IOException {
        if (index >= users.size()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int colour = users.get(index).optString("email").hashCode() & 0xffffff;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    static void answer(HttpExchange ex, int code, JSONObject json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.toString().getBytes("UTF-8"));
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        TesterServer s = new TesterServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.server.start();
        System.out.println("tester server: " + s.getUrl() + "  (run the app with -Dquatadex.server_url=" + s.getUrl() + ")");
    }
}
