/*
 * Stand-in for the app's REST backend http://api.example (also answers for push.example), see
 * Servers:
 *   GET  /phaseout.json   -> {"phaseout":bool,"message":...} from stubs/device/data/phaseout.json
 *                            (tests may switch the flag with Servers.setPhaseout)
 *   POST /subscribe       form os, bundle, version, token, lat, lng, radius, dev, location,
 *                            android_uuid -> records the device under its push token,
 *                            {"status":"ok","message":...,"appnifier_id":n}; no token -> 400
 *   POST /register.php    JSON {appnifier_id, token, location 1|0[, lat, lng, radius]} -> updates
 *                            that device's location settings; unknown token -> 404 with an error
 *   POST /device/register JSON {token, bundle, os} -> {"status":"ok","appnifier_id":n}
 */
package device.servers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

final class ApiService {

    private final boolean dataPhaseout;
    private final String phaseoutMessage;
    private volatile boolean phaseout;

    private final Map<String, Servers.Device> devices = new LinkedHashMap<String, Servers.Device>();
    private int nextId = 1;
    private String lastRegisterBody;

    ApiService(Data data) throws IOException {
        JsonObject json = data.json("phaseout.json");
        dataPhaseout = json.has("phaseout") && json.get("phaseout").getAsBoolean();
        phaseoutMessage = json.has("message") && !json.get("message").isJsonNull() ? json.get("message").getAsString() : "";
        phaseout = dataPhaseout;
    }

    void setPhaseout(boolean value) {
        phaseout = value;
    }

    synchronized Map<String, Servers.Device> devices() {
        return Servers.copyOf(devices);
    }

    synchronized String lastRegisterBody() {
        return lastRegisterBody;
    }

    synchronized void reset() {
        phaseout = dataPhaseout;
        devices.clear();
        lastRegisterBody = null;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        switch (path) {
            case "/phaseout.json":
                if (!Http.isMethod(exchange, "GET")) {
                    Http.sendText(exchange, 405, "Method not allowed");
                    return;
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("phaseout", phaseout);
                answer.addProperty("message", phaseoutMessage);
                Http.sendJson(exchange, 200, answer.toString());
                return;
            case "/subscribe":
                if (requirePost(exchange)) subscribe(exchange);
                return;
            case "/register.php":
                if (requirePost(exchange)) register(exchange);
                return;
            case "/device/register":
                if (requirePost(exchange)) deviceRegister(exchange);
                return;
            default:
                Http.sendText(exchange, 404, "Not found: " + path);
        }
    }

    private static boolean requirePost(HttpExchange exchange) throws IOException {
        if (Http.isMethod(exchange, "POST")) return true;
        Http.sendText(exchange, 405, "Method not allowed");
        return false;
    }

    private void subscribe(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.form(Http.body(exchange));
        String token = form.get("token");
        if (token == null || token.trim().isEmpty()) {
            error(exchange, 400, "token missing");
            return;
        }
        Servers.Device device;
        try {
            synchronized (this) {
                Servers.Device old = devices.get(token);
                device = old != null ? old : new Servers.Device(token, nextId);
                // parse everything first, so a bad field changes nothing
                String os = form.get("os");
                String bundle = form.get("bundle");
                String uuid = form.get("android_uuid");
                int version = intField(form, "version", device.version);
                double lat = doubleField(form, "lat", device.lat);
                double lng = doubleField(form, "lng", device.lng);
                int radius = intField(form, "radius", device.radius);
                boolean dev = Boolean.parseBoolean(form.get("dev"));
                boolean location = Boolean.parseBoolean(form.get("location"));
                device.os = os;
                device.bundle = bundle;
                device.androidUuid = uuid;
                device.version = version;
                device.lat = lat;
                device.lng = lng;
                device.radius = radius;
                device.dev = dev;
                device.location = location;
                if (old == null) {
                    devices.put(token, device);
                    nextId++;
                }
            }
        } catch (NumberFormatException e) {
            error(exchange, 400, "bad number: " + e.getMessage());
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        answer.addProperty("message", "Device subscribed");
        answer.addProperty("appnifier_id", device.appnifierId);
        Http.sendJson(exchange, 200, answer.toString());
    }

    private void register(HttpExchange exchange) throws IOException {
        String body = Http.body(exchange);
        synchronized (this) {
            lastRegisterBody = body;
        }
        JsonObject json = bodyWithToken(exchange, body);
        if (json == null) return;
        String token = string(json, "token");
        boolean known;
        try {
            synchronized (this) {
                Servers.Device device = devices.get(token);
                known = device != null;
                if (known) {
                    boolean location = bool(json.get("location"));
                    double lat = location ? number(json, "lat", device.lat) : device.lat;
                    double lng = location ? number(json, "lng", device.lng) : device.lng;
                    int radius = location ? (int) number(json, "radius", device.radius) : device.radius;
                    device.location = location;
                    device.lat = lat;
                    device.lng = lng;
                    device.radius = radius;
                    device.registerCount++;
                }
            }
        } catch (RuntimeException e) {
            error(exchange, 400, "bad field: " + e.getMessage());
            return;
        }
        if (!known) {
            error(exchange, 404, "unknown device");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        answer.addProperty("message", "Device updated");
        Http.sendJson(exchange, 200, answer.toString());
    }

    private void deviceRegister(HttpExchange exchange) throws IOException {
        JsonObject json = bodyWithToken(exchange, Http.body(exchange));
        if (json == null) return;
        String token = string(json, "token");
        int id;
        synchronized (this) {
            Servers.Device device = devices.get(token);
            if (device == null) {
                device = new Servers.Device(token, nextId++);
                devices.put(token, device);
            }
            if (string(json, "os") != null) device.os = string(json, "os");
            if (string(json, "bundle") != null) device.bundle = string(json, "bundle");
            id = device.appnifierId;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        answer.addProperty("appnifier_id", id);
        Http.sendJson(exchange, 200, answer.toString());
    }

    /** The request's JSON object with a token, or null after answering 400. */
    private static JsonObject bodyWithToken(HttpExchange exchange, String body) throws IOException {
        JsonObject json;
        try {
            JsonElement element = JsonParser.parseString(body);
            if (!element.isJsonObject()) throw new IllegalStateException("not an object");
            json = element.getAsJsonObject();
        } catch (RuntimeException e) {
            error(exchange, 400, "body is not a JSON object");
            return null;
        }
        String token = string(json, "token");
        if (token == null || token.trim().isEmpty()) {
            error(exchange, 400, "token missing");
            return null;
        }
        return json;
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "error");
        answer.addProperty("message", message);
        Http.sendJson(exchange, status, new Gson().toJson(answer));
    }

    private static int intField(Map<String, String> form, String name, int fallback) {
        String value = form.get(name);
        if (value == null || value.isEmpty()) return fallback;
        // Retrofit may send whole numbers of a double as "500.0"
        return (int) Math.round(Double.parseDouble(value));
    }

    private static double doubleField(Map<String, String> form, String name, double fallback) {
        String value = form.get(name);
        if (value == null || value.isEmpty()) return fallback;
        return Double.parseDouble(value);
    }

    private static String string(JsonObject json, String name) {
        JsonElement e = json.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double number(JsonObject json, String name, double fallback) {
        JsonElement e = json.get(name);
        return e == null || e.isJsonNull() ? fallback : e.getAsDouble();
    }

    /** 1/0, true/false, "1"/"true" all read as flags. */
    private static boolean bool(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return false;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return p.getAsDouble() != 0;
        String s = p.getAsString().trim();
        return s.equals("1") || s.equalsIgnoreCase("true");
    }
}
