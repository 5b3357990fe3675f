/*
 * Stand-in for the menu server http://menu.example (see Servers): GET /menu.json answers the menu
 * file stubs/device/data/menu.json (the app fetches it in place of the "menu" analytics report).
 * Keys starting with "_" (notes in the data file) are left out.
 */
package device.servers;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

final class MenuService {

    private final String menu;

    MenuService(Data data) throws IOException {
        JsonObject root = data.json("menu.json");
        menu = new GsonBuilder().disableHtmlEscaping().create().toJson(root);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.equals("/menu.json")) {
            Http.sendText(exchange, 404, "Not found: " + path);
        } else if (!Http.isMethod(exchange, "GET") && !Http.isMethod(exchange, "HEAD")) {
            Http.sendText(exchange, 405, "Method not allowed");
        } else {
            Http.sendJson(exchange, 200, menu);
        }
    }
}
