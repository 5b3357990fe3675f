/*
 * Reports the current screen to Adobe Analytics for fragments that extend this class.
 * omnitureWithPath reads the breadcrumb titles from the host MainActivity, lowercases them, and
 * derives a page name plus channel and hierarchy context data before calling Analytics.trackState.
 * Sidebar screens get fixed values; otherwise the values depend on how many crumbs there are.
 */
package nl.dalrolor.mobile.kpnservice.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.adobe.mobile.Analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base fragment that is used to share methods between all fragments
 */
public class BaseFragment extends Fragment {

    public void omnitureWithPath(boolean fromSideBar) {
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        MainActivity activity = (MainActivity) getActivity();

        ArrayList<String> mCrumbTitles = activity.mCrumbs.getmTitles();

        Map<String, Object> contextData = new HashMap<String, Object>();
        contextData.put("os", "Android");

        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ArrayList<String> copy = new ArrayList<String>();

        for (String str : mCrumbTitles) {
            // A title containing the instruction-videos label is replaced by a fixed key before
            // lowercasing.
            if (str.contains("Instructie- video's")) str = "instructievideos";
            copy.add(str.toLowerCase());
        }

        contextData.put("appversion", version);
        contextData.put("pubChannel", "App");

        String pagename = "";
        String hier1 = "";
        String hierl1l2Str = "";
        String channel = "";
        ArrayList<String> hierl1l2 = new ArrayList<String>();

        if (fromSideBar) {

            contextData.put("channel", "sidebar");
            contextData.put("hierl1l2", "sidebar");
            contextData.put("hierl1", "ksapp");

            pagename = "sidebar:ksapp";

        } else {

            // Example with three crumbs home, internet, wifi: channel and hierl1l2 become wifi,
            // hierl1 is ksapp, and the page name built below is wifi:internet.
            if (copy.size() == 3){

                contextData.put("channel", copy.get(2));
                contextData.put("hierl1l2", copy.get(2));
                contextData.put("hierl1", "ksapp");

            }else{

                // Example with four crumbs home, internet, wifi, storing: channel is wifi, since
                // the fourth crumb is used only when the third is home. hierl1l2 becomes
                // storing/wifi after the reverse. hierl1 becomes /internet/wifi/storing, because
                // skipping home at index 0 sends the first kept crumb through the separator
                // branch.
                if(copy.size() > 2){
                    hierl1l2.add(copy.get(2).toLowerCase());
                    channel = copy.get(2).toLowerCase();
                }

                if(copy.size() > 3){
                    hierl1l2.add(copy.get(3).toLowerCase());
                    if(copy.get(2).equalsIgnoreCase("Home"))
                        channel = copy.get(3).toLowerCase();
                }

                contextData.put("channel", channel);

                Collections.reverse(hierl1l2);

                // The page name built in this loop is overwritten by the loop over the reversed
                // list below; only hier1 survives from it.
                for (int i = 0; i < copy.size(); i++) {
                    String str = copy.get(i).toLowerCase();

                    if (!str.equalsIgnoreCase("Home")) {

                        if (i == 0) {
                            pagename = str;
                            hier1 = str;
                        } else {
                            pagename += ":" + str;
                            hier1 += "/" + str;
                        }

                    }
                }

                for (int i = 0; i < hierl1l2.size(); i++) {
                    String str = hierl1l2.get(i).toLowerCase();

                    if (i == 0) {
                        hierl1l2Str = str;
                    } else {
                        hierl1l2Str += "/" + str;
                    }
                }

                contextData.put("hierl1", hier1);
                contextData.put("hierl1l2", hierl1l2Str);
            }

            // Reversing puts the deepest crumb first, so the final page name reads from the
            // current screen back toward home, leaving home out. With two crumbs home, internet,
            // channel and hierl1l2 are empty strings and the name is internet.
            Collections.reverse(copy);

            for (int i = 0; i < copy.size(); i++) {
                String str = copy.get(i).toLowerCase();

                if (!str.equalsIgnoreCase("Home")) {

                    if (i == 0) {
                        pagename = str;
                    } else {
                        pagename += ":" + str;
                    }

                }
            }
        }

        Log.i("OMNITURE", "pagename :" + pagename);
        Log.i("OMNITURE", "hier1 :" + contextData.get("hierl1"));
        Log.i("OMNITURE", "hierl1l2 :" + contextData.get("hierl1l2"));
        Log.i("OMNITURE", "channel :" + contextData.get("channel"));
        Log.i("OMNITURE", "appversion :" + contextData.get("appversion"));
        Log.i("OMNITURE", "os :" + contextData.get("os"));
        Log.i("OMNITURE", "pubcahnnel :" + contextData.get("pubChannel"));

        Analytics.trackState(pagename, contextData);
    }

    /**
     * No-op hook with the same signature as OnBackPressedListener.onBackCallBack, for subclasses
     * to override.
     */
    public void onBackCallBack() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }
}
