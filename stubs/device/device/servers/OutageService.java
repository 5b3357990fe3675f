/*
 * Stand-in for the outage ("storingen") service https://service.example (see Servers):
 *   POST /feed          form lat, lng, radius (metres) -> {"all":[...],"my":[...]} of outages in the
 *                       shape of the app's StoringenModel, from stubs/device/data/storingen.json;
 *                       "my" holds those within radius of lat/lng (haversine), none without a
 *                       position (lat or lng 0)
 *   GET  /map/<n>.png   the map image an outage names: a placeholder PNG drawn here (a grey map
 *                       with a red dot for an open outage, a green one for a finished outage)
 */
package device.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class OutageService {

    private static final String BASE = "https://service.example";
    private static final double EARTH_RADIUS_M = 6371008.8;

    private final JsonArray outages;
    private final Map<String, byte[]> maps = new ConcurrentHashMap<String, byte[]>();

    OutageService(Data data) throws IOException {
        outages = data.json("storingen.json").getAsJsonArray("storingen");
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/feed")) {
            if (!Http.isMethod(exchange, "POST")) {
                Http.sendText(exchange, 405, "Method not allowed");
                return;
            }
            feed(exchange);
        } else if (path.startsWith("/map/") && (Http.isMethod(exchange, "GET") || Http.isMethod(exchange, "HEAD"))) {
            JsonObject outage = outageWithMap(BASE + path);
            if (outage == null) {
                Http.sendText(exchange, 404, "No map " + path);
                return;
            }
            byte[] png = maps.computeIfAbsent(path, p -> drawMap(outage.has("finished") && outage.get("finished").getAsBoolean()));
            Http.send(exchange, 200, "image/png", png);
        } else {
            Http.sendText(exchange, 404, "Not found: " + path);
        }
    }

    private void feed(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.form(Http.body(exchange));
        double lat, lng, radius;
        try {
            lat = Double.parseDouble(form.get("lat"));
            lng = Double.parseDouble(form.get("lng"));
            radius = Double.parseDouble(form.get("radius"));
        } catch (NullPointerException | NumberFormatException e) {
            Http.sendText(exchange, 400, "lat, lng and radius are required numbers");
            return;
        }
        boolean hasPosition = lat != 0 && lng != 0;
        JsonArray all = new JsonArray();
        JsonArray my = new JsonArray();
        for (JsonElement element : outages) {
            JsonObject outage = element.getAsJsonObject();
            all.add(outage.deepCopy());
            if (hasPosition && outage.has("lat") && outage.has("lng")) {
                double distance = distanceMetres(lat, lng, outage.get("lat").getAsDouble(), outage.get("lng").getAsDouble());
                if (distance <= radius) my.add(outage.deepCopy());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("all", all);
        answer.add("my", my);
        Http.sendJson(exchange, 200, answer.toString());
    }

    /** Great-circle distance (haversine). */
    static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private JsonObject outageWithMap(String url) {
        for (JsonElement element : outages) {
            JsonObject outage = element.getAsJsonObject();
            if (outage.has("map") && !outage.get("map").isJsonNull() && url.equals(outage.get("map").getAsString())) {
                return outage;
            }
        }
        return null;
    }

    private static byte[] drawMap(boolean finished) {
        // pixels are set directly, so no AWT toolkit or fonts are needed
        int w = 320, h = 180, r = 12;
        int ground = 0xE8E8E0, street = 0xFFFFFF, dot = finished ? 0x2EA043 : 0xD0211C;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int dx = x - w / 2, dy = y - h / 2;
                int rgb = ground;
                if ((x - 20) % 60 < 6 && x >= 20 || (y - 25) % 50 < 6 && y >= 25) rgb = street;
                if (dx * dx + dy * dy <= r * r) rgb = dot;
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
