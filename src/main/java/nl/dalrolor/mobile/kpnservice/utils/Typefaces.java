package nl.dalrolor.mobile.kpnservice.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

/**
 * Loads fonts from the assets once and keeps them by file name, so every adapter row shares the
 * same Typeface.
 */
public class Typefaces {
    private static final String TAG = "Typefaces";

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    /**
     * @return the font, or null when the asset can not be read
     */
    public static Typeface get(Context c, String assetPath) {
        // One lock covers both the check and the put, so two threads asking for the same font
        // create it only once.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(), assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + assetPath + "'", e);
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
