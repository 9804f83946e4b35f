/*
 * Stand-in for the shop's REST backend, which can't be reached here: a small working server over
 * real HTTP on 127.0.0.1 with the contract that RetrofitInterface and its callers fix. Users, access
 * keys, password-reset codes and orders live in memory; categories, shops and products come from
 * shop-data.json beside it. A reset code is written to this server's log, where a real server would
 * email it.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

public class ShopBackend {

    public static final Logger LOG = Logger.getLogger("backend");
    private static final String[] USER_FIELDS = {"name", "mobile", "password", "email", "city"};

    private final HttpServer server;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, JsonObject> usersByKey = new HashMap<>();
    private final Map<String, Integer> resetCodes = new HashMap<>();
    private final List<String> verifiedResets = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();

    /** Starts on 127.0.0.1 at the given port; 0 takes a free one. */
    public ShopBackend(int port) throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                ShopBackend.class.getResourceAsStream("shop-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/users/", this::handle);
        server.start();
    }

    /** The base address the app's RetrofitClient takes, ending in a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/users/".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = decode(exchange.getRequestURI().getRawQuery());
        if (!call.equals("place_order")) {
            params.putAll(decode(body));
        }
        JsonObject user = usersByKey.get(exchange.getRequestHeaders().getFirst("x-access-token"));
        Reply reply;
        switch (call) {
            case "register": reply = register(params); break;
            case "login": reply = login(params); break;
            case "forgot_password": reply = forgotPassword(params); break;
            case "verify_forgot_customer": reply = verifyCode(params); break;
            case "update_password_customer": reply = resetPassword(params); break;
            case "categories": reply = categories(); break;
            default:
                if (user == null) {
                    reply = fail(401, "Please log in again");
                    break;
                }
                switch (call) {
                    case "shops": reply = shops(params); break;
                    case "products": reply = products(params); break;
                    case "place_order": reply = placeOrder(user, body); break;
                    case "update_profile": reply = updateProfile(user, params); break;
                    case "my_orders": reply = myOrders(user); break;
                    case "change_password": reply = changePassword(user, params); break;
                    case "order_details": reply = orderDetails(user, params); break;
                    case "order_cancel": reply = cancelOrder(user, params); break;
                    default: reply = fail(404, "No such call");
                }
        }
        byte[] bytes = reply.json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply register(Map<String, String> params) {
        JsonArray reasons = new JsonArray();
        for (String field : USER_FIELDS) {
            if (params.getOrDefault(field, "").isEmpty()) {
                reasons.add(reason(field, "The " + field + " is required"));
            }
        }
        if (findUser("mobile", params.get("mobile")) != null) {
            reasons.add(reason("mobile", "This mobile number is already registered"));
        }
        if (findUser("email", params.get("email")) != null) {
            reasons.add(reason("email", "This email is already registered"));
        }
        if (reasons.size() > 0) {
            JsonObject json = new JsonObject();
            json.add("reason", reasons);
            return new Reply(422, json);
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", users.size() + 1);
        for (String field : USER_FIELDS) {
            user.addProperty(field, params.get(field));
        }
        users.add(user);
        return ok("Registered successfully").with("access_key", new JsonPrimitive(newKey(user)));
    }

    private Reply login(Map<String, String> params) {
        JsonObject user = findUser("mobile", params.get("mobile"));
        if (user == null || !user.get("password").getAsString().equals(params.get("password"))) {
            return fail(401, "Wrong mobile number or password");
        }
        JsonObject profile = user.deepCopy();
        profile.remove("password");
        return ok("Logged in").with("access_key", new JsonPrimitive(newKey(user))).with("user", profile);
    }

    private Reply forgotPassword(Map<String, String> params) {
        String email = params.get("email");
        if (findUser("email", email) == null) {
            return fail(404, "No account has this email");
        }
        int code = 1000 + random.nextInt(9000);
        resetCodes.put(email, code);
        verifiedResets.remove(email);
        LOG.info("Password reset code for " + email + ": " + code);
        return ok("A code was sent to your email");
    }

    private Reply verifyCode(Map<String, String> params) {
        String email = params.get("email");
        Integer code = resetCodes.get(email);
        if (code == null || !String.valueOf(code).equals(params.get("code"))) {
            return fail(400, "Wrong code");
        }
        resetCodes.remove(email);
        verifiedResets.add(email);
        return ok("Code verified");
    }

    private Reply resetPassword(Map<String, String> params) {
        String email = params.get("email");
        JsonObject user = findUser("email", email);
        if (user == null || !verifiedResets.remove(email)) {
            return fail(403, "Verify the emailed code first");
        }
        user.addProperty("password", params.get("password"));
        return ok("Password changed");
    }

    private Reply categories() {
        JsonArray list = new JsonArray();
        for (JsonElement name : data.getAsJsonArray("categories")) {
            JsonObject category = new JsonObject();
            category.add("name", name);
            list.add(category);
        }
        return list(list);
    }

    private Reply shops(Map<String, String> params) {
        JsonArray list = new JsonArray();
        for (JsonElement shop : data.getAsJsonArray("shops")) {
            if (shop.getAsJsonObject().get("category").getAsString().equals(params.get("category"))) {
                list.add(shop);
            }
        }
        return list(list);
    }

    private Reply products(Map<String, String> params) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            if (product.get("shop_id").getAsString().equals(params.get("shop_id"))
                    && product.get("category").getAsString().equals(params.get("category"))) {
                list.add(product);
            }
        }
        return list(list);
    }

    private Reply placeOrder(JsonObject user, String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject shop = null;
        for (JsonElement element : data.getAsJsonArray("shops")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(request.get("vendor_id").getAsString())) {
                shop = element.getAsJsonObject();
            }
        }
        if (shop == null || request.getAsJsonArray("order").size() == 0) {
            return fail(400, "The order needs a shop and at least one product");
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_id", orders.size() + 1);
        order.add("user_id", user.get("id"));
        order.add("shop_name", shop.get("shop_name"));
        for (String field : new String[]{"vat", "total_amount", "order_type", "shipping_address", "order"}) {
            order.add(field, request.get(field));
        }
        order.addProperty("status", "Pending");
        order.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        orders.add(order);
        return ok("Order placed");
    }

    private Reply updateProfile(JsonObject user, Map<String, String> params) {
        user.addProperty("name", params.get("name"));
        user.addProperty("mobile", params.get("phone"));
        user.addProperty("email", params.get("email"));
        user.addProperty("city", params.get("address"));
        return ok("Profile updated");
    }

    private Reply myOrders(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject order : orders) {
            if (order.get("user_id").equals(user.get("id"))) {
                list.add(order);
            }
        }
        return list(list);
    }

    private Reply changePassword(JsonObject user, Map<String, String> params) {
        if (!user.get("password").getAsString().equals(params.get("password"))) {
            return fail(400, "The old password is wrong");
        }
        user.addProperty("password", params.get("new_password"));
        return ok("Password changed");
    }

    private Reply orderDetails(JsonObject user, Map<String, String> params) {
        JsonObject order = findOrder(user, params.get("order_id"));
        if (order == null) {
            return fail(404, "No such order");
        }
        JsonObject json = new JsonObject();
        json.add("message", order);
        return new Reply(200, json);
    }

    private Reply cancelOrder(JsonObject user, Map<String, String> params) {
        JsonObject order = findOrder(user, params.get("order_id"));
        if (order == null || !order.get("status").getAsString().equals("Pending")) {
            return fail(400, "This order can't be cancelled");
        }
        order.addProperty("status", "Cancelled");
        return ok("Order cancelled");
    }

    private JsonObject findUser(String field, String value) {
        for (JsonObject user : users) {
            if (user.get(field).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject findOrder(JsonObject user, String orderId) {
        for (JsonObject order : orders) {
            if (order.get("user_id").equals(user.get("id")) && order.get("order_id").getAsString().equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    private String newKey(JsonObject user) {
        String key = UUID.randomUUID().toString();
        usersByKey.put(key, user);
        return key;
    }

    private static JsonObject reason(String param, String msg) {
        JsonObject reason = new JsonObject();
        reason.addProperty("param", param);
        reason.addProperty("msg", msg);
        return reason;
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static Reply ok(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("message", message);
        return new Reply(200, json);
    }

    private static Reply list(JsonArray list) {
        JsonObject json = new JsonObject();
        json.add("message", list);
        return new Reply(200, json);
    }

    private static Reply fail(int status, String message) {
        return new Reply(status, ok(message).json);
    }

    private static class Reply {
        final int status;
        final JsonObject json;

        Reply(int status, JsonObject json) {
            this.status = status;
            this.json = json;
        }

        Reply with(String name, JsonElement value) {
            json.add(name, value);
            return this;
        }
    }
}
