/*
 * Declares Retrofit endpoints that fetch a phase-out descriptor and post a location search, each
 * handing its parsed reply to the given callback asynchronously.
 */
package nl.dalrolor.mobile.kpnservice.remote;

import com.google.gson.JsonObject;

import nl.dalrolor.mobile.kpnservice.model.PhaseOut;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

public interface RESTService {

    @GET("/phaseout.json")
    public void getPhaseOut(Callback<PhaseOut> cb);

    /**
     * Coordinates and radius go out as form fields named lat, lng and radius.
     */
    @FormUrlEncoded
    @POST("/feed")
    public void getList(@Field("lat") double latitude,
                        @Field("lng") double longitude,
                        @Field("radius") double radiusInMeters,
                        Callback<JsonObject> cb);
}
