/*
 * Declares the Retrofit service calls for push subscription and device registration. Each method
 * returns void and delivers its result asynchronously through the given Callback, and each path is
 * resolved against the adapter's endpoint.
 */
package nl.dalrolor.mobile.kpnservice.utils.remote;

import nl.dalrolor.mobile.kpnservice.GCMUtils;
import nl.dalrolor.mobile.kpnservice.model.DeviceResponse;
import nl.dalrolor.mobile.kpnservice.model.KPNResponse;
import nl.dalrolor.mobile.kpnservice.model.KpnRegisterRequest;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface KpnREST {

    /**
     * Sends every argument as a form-encoded field, with numbers and booleans in their string
     * form.
     */
    @FormUrlEncoded
    @POST("/subscribe")
    void subcribe(@Field("os") String os, @Field("bundle") String bundle, @Field("version") int version, @Field("token") String token, @Field("lat") double lat, @Field("lng") double lng, @Field("radius") int radius, @Field("dev") boolean dev, @Field("location") boolean location, @Field("android_uuid") String androidUuid, Callback<KPNResponse> kpnResponseCallback);

    /**
     * The request object is serialized into the body by the adapter's converter rather than being
     * form-encoded.
     */
    @POST("/register.php")
    void register(@Body KpnRegisterRequest registerRequest, Callback<KPNResponse> kpnResponseCallback);

    @POST("/device/register")
    void deviceRegister(@Body GCMUtils.Appnifier registerRequest, Callback<DeviceResponse> deviceResponseCallback);
}
