/*
 * Persists the app's settings, push registration data and cached menu responses in one private
 * SharedPreferences file, through a lazily created single instance. Each save method opens an
 * editor, writes one key and calls commit(), so the write has reached storage when the method
 * returns. Each getter supplies its own default for a missing key, and some of those defaults
 * serve as "never saved" markers that the registration code checks. The constructor reads the
 * application object from KpnService, so the first getInstance call must come after that
 * application's onCreate has run.
 */
package nl.dalrolor.mobile.kpnservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

	private static AppPreferences instance;
	private SharedPreferences prefs;

	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String PROPERTY_APPNIFIER_ID = "appnifier_id";
	private static final String PROPERTY_LAT = "lat";
	private static final String PROPERTY_LNG = "lng";
	private static final String PROPERTY_LOCATION = "location";
	private static final String PROPERTY_RADIUS = "radius";
	private static final String PROPERTY_KPN_REGISTER = "kpn_register";

	/**
	 * Creates the object on the first call; later calls return the same object with its already
	 * opened preferences.
	 */
	public static AppPreferences getInstance() {
		if (instance == null) {
			instance = new AppPreferences();
		}
		return instance;
	}

	public String getMenu() {
		return prefs.getString("menu", "");
	}

	public void saveMenu(String response) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("menu", response);
		editor.commit();
	}

	public String getVideoMenu() {
		return prefs.getString("video_menu", "");
	}

	public void saveVideoMenu(String response) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("video_menu", response);
		editor.commit();
	}

	public boolean isVasteToggleEnable() {
		return prefs.getBoolean("vastetoggle", false);
	}

	public boolean isPushToggleEnable() {
		// Push notifications count as enabled until the user turns them off, while the other
		// toggle defaults to off.
		return prefs.getBoolean("pushtoggle", true);
	}

	public void saveVasteToogle(boolean state) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("vastetoggle", state);
		editor.commit();
	}

	public void savePushToogle(boolean state) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("pushtoggle", state);
		editor.commit();
	}

	/**
	 * Reads the "user_pass" string; it returns "" when the key is absent.
	 */
	public String getUserPass() {
		return prefs.getString("user_pass", "");
	}

	public void saveRadius(int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PROPERTY_RADIUS, value);
		editor.commit();
	}
	
	public void setKPNRegister(boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PROPERTY_KPN_REGISTER, value);
		editor.commit();
	}
	
	public boolean isKPNRegistered() {
		return prefs.getBoolean(PROPERTY_KPN_REGISTER, false);
	}
	
	public int getRadius() {
		// A radius that was never saved reads as 500, and the registration request sends this
		// value as it is.
		return prefs.getInt(PROPERTY_RADIUS, 500);
	}

	public void saveAppRegisteredVersion(int version) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PROPERTY_APP_VERSION, version);
		editor.commit();
	}

	public int getRegisteredAppVersion() {
		// Integer.MIN_VALUE marks a version that was never stored; it does not match the installed
		// versionCode, so a stored token is then treated as stale.
		return prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	}

	public String getRegistrationToken() {
		return prefs.getString(PROPERTY_REG_ID, "");
	}

	public void saveToken(String regId) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.commit();
	}

	public int getAppnifierId() {
		// Integer.MIN_VALUE means no id has been saved; the registration check in GCMUtils
		// compares against exactly this value.
		return prefs.getInt(PROPERTY_APPNIFIER_ID, Integer.MIN_VALUE);
	}

	public double getLat() {

		// The stored long holds the raw bits of the double, so the value comes back exactly as
		// saved, e.g. 52.37 in gives 52.37 out; a missing key gives bits 0, which is 0.0.
		return Double.longBitsToDouble(prefs.getLong(PROPERTY_LAT, 0));

	}

	public double getLng() {

		return Double.longBitsToDouble(prefs.getLong(PROPERTY_LNG, 0));

	}

	public boolean getLocation() {
		return prefs.getBoolean(PROPERTY_LOCATION, false);
	}

	public void saveLat(double value) {
		SharedPreferences.Editor editor = prefs.edit();
		// SharedPreferences has no double type, so the coordinate is kept as its 64-bit pattern
		// rather than being narrowed to a float.
		editor.putLong(PROPERTY_LAT, Double.doubleToRawLongBits(value));
		editor.commit();
	}

	public void saveLocation(boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PROPERTY_LOCATION, value);
		editor.commit();
	}

	public void saveLng(double value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PROPERTY_LNG, Double.doubleToRawLongBits(value));
		editor.commit();
	}

	public void saveAppnifierId(int regId) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PROPERTY_APPNIFIER_ID, regId);
		editor.commit();
	}

	public String getPushPref() {
		return prefs.getString("push", "");
	}

	public void clear() {
		SharedPreferences.Editor editor = prefs.edit();
		// Removes every key in this file, including the token and the registration flag, so the
		// next registration check finds nothing stored and starts over.
		editor.clear();
		editor.commit();
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	private AppPreferences() {

		Context context = KpnService.getInstance();
		// The file name is the package name plus ".user", opened in private mode so only this app
		// can read it.
		prefs = context.getSharedPreferences(context.getPackageName() + ".user", Context.MODE_PRIVATE);
		PreferenceManager.getDefaultSharedPreferences(context);
	}

}
