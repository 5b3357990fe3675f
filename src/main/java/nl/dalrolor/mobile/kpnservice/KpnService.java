package nl.dalrolor.mobile.kpnservice;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.dalrolor.mobile.kpnservice.utils.menu.MenuData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application subclass. onCreate publishes the process-wide instance that AppPreferences and
 * Consts depend on.
 */
public class KpnService extends Application {

	
	private static KpnService sInstance;
	private MenuData mMenu;
	private MenuData.Category mCurrentCategory;
	private JSONObject mVideoMenu;
	
	/**
	 * An anonymous subclass that pre-fills four empty lists. Callers get this live map from
	 * getOmit and change it in place.
	 */
	private Map<String, ArrayList<Object>> omit = new HashMap<String, ArrayList<Object>>() {
		{
			put("zm", new ArrayList<Object>());
			put("mobile", new ArrayList<Object>());
			put("cm", new ArrayList<Object>());
			put("fiber", new ArrayList<Object>());
		}
	};
	
	/**
	 * @return the currentCategory
	 */
	public MenuData.Category getCurrentCategory() {
		return mCurrentCategory;
	}

	public static KpnService getInstance(){
		return sInstance;
	}
	
	/**
	 * @param currentCategory the currentCategory to set
	 */
	public void setCurrentCategory(MenuData.Category currentCategory) {
		this.mCurrentCategory = currentCategory;
	}

	/**
	 * @return the mMenu
	 */
	public MenuData getMenu() {
		return mMenu;
	}

	/**
	 * @param menu the mMenu to set
	 */
	public void setMenu(MenuData menu) {
		this.mMenu = menu;
	}

	/**
	 * @return the mVideoMenu
	 */
	public JSONObject getVideoMenu() {		
		// Parses the full menu saved in preferences, not the video menu, and returns the child
		// whose "id" is "vid", or null if there is none or the menu can not be read.
		try {			
			mVideoMenu = new JSONObject(AppPreferences.getInstance().getMenu());			
			JSONArray array = mVideoMenu.getJSONArray("children");
			mVideoMenu = null;
			
			for (int i = 0; i < array.length(); i++) {
				
				// Children without an "id" are skipped.
				if (!array.getJSONObject(i).isNull("id") && array.getJSONObject(i).getString("id").equals("vid")){
					
					mVideoMenu = array.getJSONObject(i);
					break;
				}			
			}

		} catch (JSONException e) {
			mVideoMenu = null;
			e.printStackTrace();
		}
		
		return mVideoMenu;
	}

	/**
	 * @param videoMenu the mVideoMenu to set
	 */
	public void setVideoMenu(JSONObject videoMenu) {
		this.mVideoMenu = videoMenu;
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set once the process starts, so getInstance returns null before this runs.
		sInstance = this;
	}

	public Map<String, ArrayList<Object>> getOmit() {		
		return this.omit;		
	}
	
}
