/*
 * Stand-in for the SDK's game server, which can't be had here: a small in-memory server that
 * answers the calls of com.elsatia.data.remote.RemoteDataSource from the data they send, and
 * serves the web pages the SDK opens (agreement pages, Mycard and PayPal checkout).
 *
 * Run: java stubs/StubServer.java [channel ids that get the payment choice, comma separated; default 2]
 * It listens on 127.0.0.1:18080, the address in src/main/res/values/config.xml.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    static final int PORT = 18080;
    static final long TOKEN_LIFE_MS = 24L * 3600 * 1000;
    static final String BASE = "http://127.0.0.1:" + PORT;

    static final List<Map<String, String>> accounts = new ArrayList<>();
    static Set<String> choiceChannels;
    static int orders;

    public static void main(String[] args) throws IOException {
        choiceChannels = Set.of((args.length > 0 ? args[0] : "2").split(","));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", StubServer::serve);
        server.start();
        System.out.println("stub server on " + BASE + ", payment choice for channels " + choiceChannels);
    }

    static void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        String reply;
        synchronized (StubServer.class) {
            reply = handle(path, params);
        }
        System.out.println(path + " " + params + " -> " + reply);
        int status = reply == null ? 404 : 200;
        byte[] bytes = (reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply != null && reply.startsWith("<") ? "text/html" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String handle(String path, Map<String, String> p) {
        Map<String, String> account;
        switch (path) {
            case "/user/third":
                // type 1: a guest, found by device id; type 2: a Facebook user, found by id, whose name comes as the token
                boolean guest = "1".equals(p.get("type"));
                account = guest ? find("device", p.get("device")) : find("fb_id", p.get("uid"));
                if (account == null) {
                    account = guest ? create("device", p.get("device")) : create("fb_id", p.get("uid"));
                    if (!guest) {
                        account.put("fb_name", p.get("token"));
                    }
                }
                return login(account);
            case "/user/refresh":
                account = find("token", p.get("token"));
                return account == null ? error("unknown token") : login(account);
            case "/user/email/regist":
                if (find("email", p.get("username")) != null) {
                    return error("email taken");
                }
                account = create("email", p.get("username"));
                account.put("password", p.get("password"));
                return login(account);
            case "/user/email/login":
                account = find("email", p.get("username"));
                boolean right = account != null && p.get("password").equals(account.get("password"));
                return right ? login(account) : error("wrong email or password");
            case "/user/instant":
                account = find("game_id", p.get("game_id"));
                return login(account != null ? account : create("game_id", p.get("game_id")));
            case "/user/bind/fb":
                account = find("token", p.get("token"));
                if (account == null) {
                    return error("unknown token");
                }
                account.put("fb_id", p.get("fb_id"));
                account.put("fb_name", p.get("fb_name"));
                return ok(accountJson(account));
            case "/user/bind/email":
                account = find("token", p.get("token"));
                if (account == null) {
                    return error("unknown token");
                }
                account.put("email", p.get("email"));
                return ok(accountJson(account));
            case "/url":
                String page = p.get("page");
                return Set.of("0", "1", "2").contains(page) ? ok(json("url", BASE + "/page/" + page)) : error("no such page");
            case "/pay/third":
                if (find("token", p.get("token")) == null) {
                    return error("unknown token");
                }
                return ok(json("show", choiceChannels.contains(p.get("channel_id"))));
            case "/pay/google":
                Matcher productId = Pattern.compile("\"productId\"\\s*:\\s*\"([^\"]*)\"").matcher(p.getOrDefault("purchase_data", ""));
                if (find("token", p.get("token")) == null || !productId.find()) {
                    return error("bad purchase");
                }
                return ok(json("sku", productId.group(1), "order", "GP" + (++orders)));
            case "/pay/mycard":
                if (find("token", p.get("token")) == null) {
                    return error("unknown token");
                }
                String order = "MC" + (++orders);
                return ok(json("sku", p.get("sku"), "order", order, "url", BASE + "/checkout/mycard?order=" + order));
            case "/checkout/mycard":
            case "/checkout/paypal/start":
                return "<html><body><p>" + path + " " + p + "</p>"
                        + "<button onclick=\"android.onOtherPaySuccess()\">Pay</button>"
                        + "<button onclick=\"android.onOtherPayFail()\">Cancel</button></body></html>";
            default:
                return path.matches("/page/[012]") ? "<html><body><p>Page " + path.substring(6) + "</p></body></html>" : null;
        }
    }

    static Map<String, String> find(String key, String value) {
        for (Map<String, String> account : accounts) {
            if (value != null && !value.isEmpty() && value.equals(account.get(key))) {
                return account;
            }
        }
        return null;
    }

    static Map<String, String> create(String key, String value) {
        Map<String, String> account = new HashMap<>();
        account.put("id", String.valueOf(10001 + accounts.size()));
        account.put("regtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        account.put(key, value);
        accounts.add(account);
        return account;
    }

    /** Each login gives a new token and expiry. */
    static String login(Map<String, String> account) {
        account.put("token", UUID.randomUUID().toString());
        account.put("expired", String.valueOf(System.currentTimeMillis() + TOKEN_LIFE_MS));
        return ok(accountJson(account));
    }

    static String accountJson(Map<String, String> a) {
        return json("id", a.get("id"), "token", a.get("token"), "expired", Long.parseLong(a.get("expired")),
                "regtime", a.get("regtime"), "device", a.getOrDefault("device", ""), "fb_id", a.getOrDefault("fb_id", ""),
                "fb_name", a.getOrDefault("fb_name", ""), "email", a.getOrDefault("email", ""));
    }

    static String ok(String data) {
        return "{\"code\":0,\"data\":" + data + "}";
    }

    static String error(String msg) {
        return "{\"code\":1,\"msg\":\"" + msg + "\"}";
    }

    /** A JSON object of name, value pairs; strings are quoted, numbers and booleans are not. */
    static String json(Object... pairs) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            out.append(i == 0 ? "" : ",").append('"').append(pairs[i]).append("\":");
            out.append(value instanceof String ? "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : value);
        }
        return out.append('}').toString();
    }

    static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
