// Stands in for the app's account API server (which cannot be had here): a small
// loopback HTTP stub that keeps users, plans and tokens in memory only.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AccountApiServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String UNAUTHENTICATED = "{\"message\":\"Unauthenticated.\"}";
    private static final List<String> AUTHED_ROUTES = Arrays.asList("GET /api/user", "POST /api/verify",
            "POST /api/password", "POST /api/logout", "POST /api/subscription", "POST /api/subscription/cancel", "POST /api/coupon");

    private static final class User {
        final String name, email;
        String password, plan, expiryDate;
        User(String name, String email, String password) { this.name = name; this.email = email; this.password = password; }
    }

    private final Map<String, User> users = Collections.synchronizedMap(new HashMap<String, User>());
    private final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;

    public AccountApiServer(int port) { this.requestedPort = port; }

    public AccountApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex, ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), parseForm(ex.getRequestBody()));
        } catch (RuntimeException e) {
            send(ex, 500, TEXT, "internal error");
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String route, Map<String, String> f) throws IOException {
        if (route.equals("POST /api/register")) {
            String name = f.get("name"), email = f.get("email"), password = f.get("password");
            if (blank(name) || blank(email) || blank(password) || !password.equals(f.get("password_confirmation"))) {
                send(ex, 422, JSON, "{\"message\":\"The given data was invalid.\"}");
                return;
            }
            synchronized (users) {
                if (users.containsKey(email)) {
                    send(ex, 422, JSON, "{\"message\":\"The email has already been taken.\"}");
                    return;
                }
                users.put(email, new User(name, email, password));
            }
            send(ex, 201, JSON, "{\"message\":\"registered\"}");
            return;
        }
        if (route.equals("POST /oauth/token")) {
            if (!"password".equals(f.get("grant_type"))) { send(ex, 400, JSON, "{\"message\":\"unsupported_grant_type\"}"); return; }
            User u = users.get(f.get("username"));
            if (u == null || !u.password.equals(f.get("password"))) { send(ex, 401, JSON, UNAUTHENTICATED); return; }
            String access = randomToken();
            tokens.put(access, u.email);
            send(ex, 200, JSON, "{\"token_type\":\"Bearer\",\"expires_in\":31536000,\"access_token\":\"" + access
                    + "\",\"refresh_token\":\"" + randomToken() + "\"}");
            return;
        }
        if (!AUTHED_ROUTES.contains(route)) { send(ex, 404, JSON, "{\"message\":\"Not Found\"}"); return; }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        String email = token == null ? null : tokens.get(token);
        User u = email == null ? null : users.get(email);
        if (u == null) { send(ex, 401, JSON, UNAUTHENTICATED); return; }
        synchronized (u) {
            if (route.equals("GET /api/user")) {
                String plan = u.plan == null ? "" : ",\"type\":\"" + esc(u.plan) + "\",\"expiryDate\":\"" + esc(u.expiryDate) + "\"";
                send(ex, 200, JSON, "{\"name\":\"" + esc(u.name) + "\",\"email\":\"" + esc(u.email) + "\"" + plan + "}");
            } else if (route.equals("POST /api/verify")) {
                send(ex, 200, TEXT, u.email.equals(f.get("email")) ? "success" : "failed");
            } else if (route.equals("POST /api/password")) {
                String newPassword = f.get("new_password");
                if (!u.password.equals(f.get("old_password"))) send(ex, 422, JSON, "{\"message\":\"The old password is incorrect.\"}");
                else if (newPassword == null || newPassword.length() < 4) send(ex, 422, JSON, "{\"message\":\"The new password is too short.\"}");
                else { u.password = newPassword; send(ex, 200, JSON, "{\"message\":\"updated\"}"); }
            } else if (route.equals("POST /api/logout")) {
                tokens.remove(token);
                send(ex, 200, JSON, "{\"message\":\"logged out\"}");
            } else if (route.equals("POST /api/subscription")) {
                String sku = f.get("sku");
                Calendar c = Calendar.getInstance();
                if (blank(sku) || blank(f.get("purchase_token"))) { send(ex, 422, JSON, "{\"message\":\"sku and purchase_token are required.\"}"); return; }
                if (sku.equals("bc.oneyear")) c.add(Calendar.YEAR, 1);
                else if (sku.equals("bc.sixmo")) c.add(Calendar.MONTH, 6);
                else if (sku.equals("bc.thirty")) c.add(Calendar.DAY_OF_MONTH, 30);
                else { send(ex, 422, JSON, "{\"message\":\"Unknown sku.\"}"); return; }
                u.plan = "PREMIUM";
                u.expiryDate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
                send(ex, 200, TEXT, "success");
            } else if (route.equals("POST /api/subscription/cancel")) {
                u.plan = null;
                u.expiryDate = null;
                send(ex, 200, TEXT, "success");
            } else { // POST /api/coupon: coupons are purchase keys and this stub knows none
                send(ex, 200, TEXT, "failed");
            }
        }
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) buf.write(chunk, 0, n);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(buf.toByteArray(), "UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static String randomToken() { return UUID.randomUUID().toString().replace("-", ""); }

    public static void main(String[] args) throws IOException {
        AccountApiServer s = new AccountApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println(s.baseUrl());
    }
}
