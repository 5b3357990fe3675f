/*
 * Gson serializer that turns a KpnRegisterRequest into the registration JSON body. appnifier_id
 * and token are always written, and location is sent as 1 or 0. lat, lng and radius are added only
 * when location is on.
 */
package nl.dalrolor.mobile.kpnservice.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class KpnRegisterSerializer implements JsonSerializer<KpnRegisterRequest> {

    @Override
    public JsonElement serialize(KpnRegisterRequest src, Type typeOfSrc, JsonSerializationContext context) {

        final JsonObject result = new JsonObject();

        result.add("appnifier_id", new JsonPrimitive(src.getAppnifier_id()));
        result.add("token", new JsonPrimitive(src.getToken()));
        result.add("location", new JsonPrimitive(src.isLocation() ? 1 :0));
        // Example: with location off, the output holds just appnifier_id, token and a location of
        // 0.
        if(src.isLocation()) {
            result.add("lat", new JsonPrimitive(src.getLat()));
            result.add("lng", new JsonPrimitive(src.getLng()));
            result.add("radius", new JsonPrimitive(src.getRadius()));
        }


        return result;
    }
}
