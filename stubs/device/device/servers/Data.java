/*
 * Part of the stand-in servers (see Servers): reads their data files (phaseout.json, menu.json,
 * knowledge.json, storingen.json) from stubs/device/data/ under the working directory, or from the
 * folder named by the system property "stubs.data".
 */
package device.servers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

final class Data {

    private final Path folder;

    Data() throws IOException {
        String dir = System.getProperty("stubs.data", "stubs/device/data");
        folder = Paths.get(dir).toAbsolutePath();
        if (!Files.isDirectory(folder)) {
            throw new IOException("data folder of the stand-in servers not found: " + folder);
        }
    }

    String text(String name) throws IOException {
        return new String(Files.readAllBytes(folder.resolve(name)), StandardCharsets.UTF_8);
    }

    JsonObject json(String name) throws IOException {
        JsonElement element = JsonParser.parseString(text(name));
        if (!element.isJsonObject()) throw new IOException(name + " is not a JSON object");
        JsonObject object = element.getAsJsonObject();
        // keys starting with "_" are notes in the data file, not data
        for (String key : new ArrayList<String>(object.keySet())) {
            if (key.startsWith("_")) object.remove(key);
        }
        return object;
    }
}
