/*
 * Holds app-wide constants: request and platform identifiers, endpoints, status codes for
 * registration errors and activity state, and a device id.
 */
package nl.dalrolor.mobile.kpnservice;

import android.provider.Settings;

public class Consts {
	
	
	/**
	 * Request code passed with the Play services error dialog; the dialog's result comes back to
	 * the activity under this code.
	 */
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static final String PREFFERENSE_FILE_PREFIX = "com.edsson.kpnservice.";

	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String PLATFORM_NAME_IN_REQUESTS = "android";
	public static final String APP = "App";
	public static final String BUNDLE = "nl.dalrolor.mobile.kpn-service.droid";	
	public static final String API_URL = "http://api.example";
	public static final String APPNIFIER_URL = "http://push.example";
	/**
	 * Read once, when this class is first loaded, through the application instance, so loading
	 * Consts before the application's onCreate has run fails.
	 */
	public static final String UDID =getUDID(); 
	public static final String PLATFORM = "Android";
	public static final String EXTRA_MESSAGE = "message";
	
    public interface ErrorStatus {
        int DEVICE_ALREDY_REGISTERED = 1;
        int DEVICE_NO_PLAY_SERVICES = 2;
    }
	
	 public interface ActivityStatus {
	        int NOT_RUNNING = 0;
	        int NOT_VISIBLE = 1;
	        int VISIBLE = 3;
	    }
	 
	 /**
	  * Reads the device's "android_id" setting through the application's content resolver.
	  */
	 private static String getUDID(){
		 return   Settings.System.getString(KpnService.getInstance().getContentResolver(), 
                 "android_id");
	 }
	
	
}
