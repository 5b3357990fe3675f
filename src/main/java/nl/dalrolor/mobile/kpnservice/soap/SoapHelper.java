/*
 * Maps a short host key (zm, mobile, cm, fiber) to a host name, an interface and numeric ids,
 * builds SOAP endpoint URLs from those entries, and keeps one session token per host key in
 * private SharedPreferences. All lookup tables are static and keyed by the same strings, so a key
 * must appear in both mHostName and mHostInterface for URL building to succeed.
 */
package nl.dalrolor.mobile.kpnservice.soap;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Set;

public class SoapHelper {

  public static final String PREFFERENSE_FILE = "com.edsson.kpnservice.SettingsStorage";
  public static final String SESSION_TOKEN_KEY = "SessionToken";

  /**
   * LinkedHashMap keeps insertion order, so the key sets returned below iterate zm, mobile, cm,
   * fiber in that order.
   */
  public static LinkedHashMap<String, String> mHostName = new LinkedHashMap<String, String>() {{
    put("zm", "support-one.example");
    put("mobile", "support-two.example");
    put("cm", "support-three.example");
    put("fiber", "support-four.example");
  }};
  /**
   * Holds only zm and mobile, so getOmitDBHostID returns null for cm or fiber.
   */
  public static LinkedHashMap<String, String> mOmitHostID = new LinkedHashMap<String, String>() {{
    put("zm", "111762");
    put("mobile", "110393");
  }};
  public static LinkedHashMap<String, String> mHostID = new LinkedHashMap<String, String>() {{
    put("zm", "111630");
    put("mobile", "110210");
    put("cm", "111541");
    put("fiber", "111633");
  }};
  public static LinkedHashMap<String, String> mHostInterface = new LinkedHashMap<String, String>() {{
    put("zm", "portal_one");
    put("mobile", "portal_two");
    put("cm", "portal_three");
    put("fiber", "portal_four");
  }};

  public static String getOmitSoapWsdlUrl(String dbHost, String method) throws NullPointerException {
    String hostName = mHostName.get(dbHost);
    String hostInterface = mHostInterface.get(dbHost);
    if (
      hostName == null || hostInterface == null ||
        hostName.equals("") || hostInterface.equals("")
      ) {
      throw new NullPointerException("Incorrect dbHost parameter");
    }
    String wsdlUrl;
    if (method.equals("RunAnalyticsReport")) {
      wsdlUrl = String.format("https://%s/cgi-bin/%s.cfg/services/soap", hostName, hostInterface);
    } else {
      wsdlUrl = String.format("https://%s/cgi-bin/%s.cfg/services/kf_soap", hostName, hostInterface);

    }
    return wsdlUrl;
  }

  /**
   * Builds the URL the same way as getOmitSoapWsdlUrl.
   */
  public static String getSoapWsdlUrl(String dbHost, String method) throws NullPointerException {
    String hostName = mHostName.get(dbHost);
    String hostInterface = mHostInterface.get(dbHost);
    if (
      hostName == null || hostInterface == null ||
        hostName.equals("") || hostInterface.equals("")
      ) {
      throw new NullPointerException("Incorrect dbHost parameter");
    }
    String wsdlUrl;
    if (method.equals("RunAnalyticsReport")) {
      wsdlUrl = String.format("https://%s/cgi-bin/%s.cfg/services/soap", hostName, hostInterface);
    } else {
      wsdlUrl = String.format("https://%s/cgi-bin/%s.cfg/services/kf_soap", hostName, hostInterface);

    }
    return wsdlUrl;
  }

  /**
   * Returns a raw view backed by the static map, so removing an element from the set removes that
   * entry for every caller.
   */
  public static Set getOmitDbHostId() {
    return mOmitHostID.keySet();
  }

  public static Set getDbHostId() {
    return mHostID.keySet();
  }

  public static String getDBHostID(String dbHost) {
    return mHostID.get(dbHost);
  }

  public static String getOmitDBHostID(String dbHost) {
    return mOmitHostID.get(dbHost);
  }

  public static Set getDbHostNames() {
    return mHostName.keySet();
  }

  /**
   * Stores the token under SESSION_TOKEN_KEY plus the host key, e.g. "SessionTokencm" for cm, so
   * each host keeps its own token; commit writes synchronously before returning.
   */
  public static void saveSoapToken(Context context, String dbHost, String sessionId) throws NullPointerException {
    if (sessionId == null) {
      throw new NullPointerException("sessionId empty");
    }
    SharedPreferences sharedPref = context.getSharedPreferences(
      PREFFERENSE_FILE, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putString(SESSION_TOKEN_KEY + dbHost, sessionId);
    editor.commit();
  }

  /**
   * Yields null when no token has been saved for this host.
   */
  public static String getSoapToken(Context context, String dbHost) {
    SharedPreferences sharedPref = context.getSharedPreferences(
      PREFFERENSE_FILE, Context.MODE_PRIVATE);
    String defaultValue = null;
    return sharedPref.getString(SESSION_TOKEN_KEY + dbHost, defaultValue);
  }

}
