/*
 * Static helpers for the UI: text truncation, looking up drawable ids by file name, showing and
 * hiding views through alpha and visibility, turning stored bookmark strings into PopularResult
 * objects, dp to pixel conversion and reading a whole stream into a string. The methods keep no
 * state; the only calls between them are the CharSequence truncateString delegating to the String
 * one and showProgress using setAlphaTransparency.
 */
package nl.dalrolor.mobile.kpnservice.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import nl.dalrolor.mobile.kpnservice.soap.responseObjects.PopularResult;

import org.json.JSONException;
import org.json.JSONObject;

public class Helper {
    private static final String TAG = "Helper";

    /**
     * Truncate string and add trailing three dots ( ... )
     *
     * @param str                 - Text to truncate
     * @param numberCharacters    - What is the desired length to truncate
     * @return String
     */
    public static String truncateString(String str, int numberCharacters) {

        try {
            int textLength = str.length();

            // Only strings longer than numberCharacters are changed: "Hello world" with 5 becomes
            // "Hello...", while a string of 5 or fewer characters comes back as is. A null string
            // ends in the catch below and yields an empty string.
            if (textLength < 0 || (textLength > numberCharacters)) {

                if (textLength > 0 && textLength > numberCharacters) {
                    str = str.substring(0, numberCharacters) + "...";
                } else {
                    str = "";
                }

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            str = "";
        }
        return str;
    }

    public static String truncateString(CharSequence str, int numberCharacters) {
        return truncateString(str != null ? str.toString() : null, numberCharacters);
    }

    public static int getImageResId(Context context, String imageName) {

        // Drops the extension after the last dot, so "tile.png" becomes "tile" and "a.b.png"
        // becomes "a.b"; a name whose first dot is at the start is passed unchanged. The lookup
        // returns 0 when no drawable of that name exists.
        if ((imageName.indexOf(".")) > 0) {
            imageName = imageName.substring(0, imageName.lastIndexOf("."));
        }
        return context.getResources().getIdentifier(imageName , "drawable", "nl.dalrolor.mobile.kpnservice");
    }

    public static void showProgress(final View progressView, boolean show) {
        if (progressView != null) {
            if (show) {
                // Showing makes the view visible at 60% opacity; hiding only sets GONE and leaves
                // the alpha as it was.
                setAlphaTransparency(progressView, 0.6f);
            } else {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    public static void setAlphaTransparency(View view, float alpha) {
        if (view != null) {
            // Before Honeycomb views have no setAlpha, so a zero-length AlphaAnimation with
            // fillAfter keeps the view at the given alpha after it ends.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
                alphaAnimation.setDuration(0);
                alphaAnimation.setFillAfter(true);
                view.startAnimation(alphaAnimation);
            } else {
                view.setAlpha(alpha);
            }
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike setAlphaTransparency there is no null check here, so the view must be non-null; the
     * alpha is applied and then the view is hidden with GONE.
     */
    public static void clearAlphaTransparency(View view, float alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        } else {
            view.setAlpha(alpha);
        }
        view.setVisibility(View.GONE);
    }

    public static ArrayList<PopularResult> convertToArrayList(final Map<String, ?> bookmarks) {
        ArrayList<PopularResult> pResult = new ArrayList<>();

        for (String keyMap : bookmarks.keySet()) {
            JSONObject jo;

            try {
                // Each map value is turned into text with String.valueOf and parsed as a JSON
                // object; values that are not valid JSON are logged and skipped, so the list can
                // be shorter than the map, and its order follows the map's key iteration.
                jo = new JSONObject(String.valueOf(bookmarks.get(keyMap)));
                pResult.add(new PopularResult(jo));
            } catch (JSONException e) {
                Log.e(TAG, "Can not create JSON object", e);
            }
        }

        return pResult;
    }

    public static int getPixelFromDp(final int dp, final Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The product is truncated, not rounded: 3 dp at density 1.5 gives 4.5 and returns 4.
        return (int) (dp * metrics.density);
    }

    /**
     * Returns the exact float pixel size for a dp value, where getPixelFromDp truncates to an int.
     */
    public static float getPixelFromDip(final int dip, final Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
    }

    public static String getStringFromInputStream(final InputStream is) {
        String data = null;

        try {
            // Reads until the end of the stream: available() is only an estimate and one read()
            // may fill less than the buffer.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            is.close();

            // Bytes are decoded as UTF-8; on an IOException the error is logged and null is
            // returned.
            data = new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Can not get string from InputStream", e);
        }

        return data;
    }
}
