package nl.dalrolor.mobile.kpnservice.utils.menu;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import nl.dalrolor.mobile.kpnservice.AppPreferences;
import nl.dalrolor.mobile.kpnservice.utils.Helper;

/**
 * Holds the menu JSON that the report step fetched and turns it into the menu tree.
 */
public class AppMenu {

    private static AppMenu instance;
    /**
     * Static, so every AppMenu (LoadMenuTask builds its own) reads the menu the report step set.
     */
    private static String sMenuJson;
    private Context mContext;

    public AppMenu(Context context) {
        mContext = context;
    }

    /**
     * This is lazy and unsynchronised. The instance starts with no context.
     */
    public static AppMenu getInstance() {
        if (instance == null)
            instance = new AppMenu(null);
        return instance;
    }

    public static AppMenu getInstance(Context context) {
        // This replaces the context of the single shared instance for every caller.
        getInstance().mContext = context;
        return instance;
    }

    public void setMenuData(String json) {
        sMenuJson = json;
    }

    /**
     * Parses the menu set by setMenuData; before that, the menu saved by the last parse.
     *
     * @return the menu tree, or null when the JSON can not be parsed
     */
    public MenuData getMenuData() {
        // After setMenuData(null), the saved menu is used again.
        String json = sMenuJson != null ? sMenuJson : AppPreferences.getInstance().getMenu();
        // The JSON is parsed again on every call, and there is no cached tree.
        return MenuParser.getInstance().getMenuData(json);
    }

    /**
     * Shows the drawable {@code <name>_selected} while the view is selected, otherwise {@code <name>}.
     */
    public static void setMenuIconSelector(Context context, String name, ImageView imageView) {
        StateListDrawable selector = new StateListDrawable();
        int selectedResId = Helper.getImageResId(context, name + "_selected");
        int resId = Helper.getImageResId(context, name);
        // 0 means the drawable was not found, and a missing drawable adds no state.
        if (selectedResId != 0) {
            selector.addState(new int[]{android.R.attr.state_selected},
                    context.getResources().getDrawable(selectedResId));
        }
        if (resId != 0) {
            // The empty state set matches any state. StateListDrawable uses the first match, so
            // this must be added after the selected state.
            selector.addState(new int[]{}, context.getResources().getDrawable(resId));
        }
        imageView.setImageDrawable(selector);
    }
}
