package nl.dalrolor.mobile.kpnservice.model;

import nl.dalrolor.mobile.kpnservice.AppPreferences;

/**
 * Body of /register.php: the device's push ids and location settings, read from AppPreferences
 * when the request is built. KpnRegisterSerializer writes it.
 */
public class KpnRegisterRequest {

    private int appnifier_id;
    private String token;
    private boolean location;
    private double lat;
    private double lng;
    private int radius;

    /**
     * This is a snapshot taken once, at construction. Settings saved after this go only into a
     * later request, so build the request after saving.
     */
    public KpnRegisterRequest() {
        AppPreferences prefs = AppPreferences.getInstance();
        appnifier_id = prefs.getAppnifierId();
        token = prefs.getRegistrationToken();
        location = prefs.getLocation();
        lat = prefs.getLat();
        lng = prefs.getLng();
        radius = prefs.getRadius();
    }

    public int getAppnifier_id() {
        return appnifier_id;
    }

    public String getToken() {
        return token;
    }

    public boolean isLocation() {
        return location;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getRadius() {
        return radius;
    }
}
