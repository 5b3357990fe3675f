/*
 * Supplies rows for an ExpandableListView drawer menu at one of two levels, chosen by whether a
 * group category was given. In root mode (mGroup null) the groups are the filtered top-level
 * categories. In nested mode the single group is mGroup and its rows are that category's children.
 * Children that are products, or that carry the bookmarks id, become clickable leaf rows wired to
 * OnProductClickListener. Any other child becomes a nested CustomExpListView with a new adapter of
 * this class in nested mode, so the menu recurses one adapter per level and passes down the same
 * context and drawer fragment. Every view is built fresh on each call; convertView is never
 * reused.
 */
package nl.dalrolor.mobile.kpnservice.utils.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.UI.CustomExpListView;
import nl.dalrolor.mobile.kpnservice.UI.NavigationDrawerFragment;
import nl.dalrolor.mobile.kpnservice.utils.Typefaces;
import nl.dalrolor.mobile.kpnservice.utils.menu.AppMenu;
import nl.dalrolor.mobile.kpnservice.utils.menu.MenuData;
import nl.dalrolor.mobile.kpnservice.utils.menu.OnProductClickListener;

/**
 * MENU multi-level ExpandableListView adapter
 * 
 */
public class MenuMultiLevelAdapter extends BaseExpandableListAdapter {

    /**
     * The category this adapter shows as its only group; null selects root mode, which every
     * getter and view method branches on.
     */
    private MenuData.Category                   mGroup;
    private Context                             context;
    /**
     * Passed unchanged to nested adapters and to product click listeners, so a product click at
     * any depth reaches the same drawer fragment.
     */
    private NavigationDrawerFragment            mNavigationDrawerFragment;
    private final String                        LOG_TAG = getClass().getSimpleName();
    private Typeface                            mMenuTypeface;

    /**
     * Root-mode groups after filtering; it stays empty in nested mode because nested adapters are
     * built with a null list.
     */
    private ArrayList<MenuData.Category>        categories = new ArrayList<MenuData.Category>();

    /**
     * A child with this id is rendered as a clickable leaf row even when it is not a product.
     */
    private static final String                 BOOKMARKS_ID = "bookmarks";
    
    public MenuMultiLevelAdapter(Context pContext, ArrayList<MenuData.Category> pDrawerItems, MenuData.Category pCategory,
                                    NavigationDrawerFragment pNavigationDrawerFragment) {
        context = pContext;
        mGroup = pCategory;
        // Fills categories before any getter runs, since root-mode counts and lookups read it; the
        // returned list is ignored.
        getCategories(pDrawerItems);
        mNavigationDrawerFragment = pNavigationDrawerFragment;
        // Loaded once per adapter and applied to every text row this adapter builds.
        mMenuTypeface = Typefaces.get(context, "KPNAccentLight.ttf");
    }

    /**
     * Filter the list of categories
     * @param cat list of root categories (first level)
     * @return cat
     */
    private ArrayList<MenuData.Category> getCategories(ArrayList<MenuData.Category> cat) {
        // A null list, as passed by nested adapters, leaves categories empty.
        if (cat != null) {
            for (int i=0; i < cat.size(); i++) {
                // Categories with id "vid" are dropped, so indexes shift: an input of [a, vid, b]
                // yields groups [a, b].
                if ( cat.get(i).getId().equals("vid") ) continue;
                categories.add(cat.get(i));
            }
        }
        // Returns the unfiltered input, not the filtered categories.
        return cat;
    }

    /**
     * The root level shows the first two categories (Privé and Zakelijk; the drawer's bottom list
     * holds the other screens), fewer if there are fewer; a nested level shows its one group.
     */
    @Override
    public int getGroupCount() {
        try {
            if (mGroup == null)
                return Math.min(2, categories.size());
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "Group count exception", e);
        }
        // Nested mode always reports exactly one group, mGroup.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int lSize = 0;

        try {
            // In nested mode groupPosition is ignored, because the only group is mGroup.
            if (mGroup != null)
                return mGroup.getChildren().size();
            else
                return categories.get(groupPosition).getChildren().size();
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "Children count exception", e);
            // A category whose children list is null counts as having zero children, instead of
            // letting the exception reach the list view.
            return lSize;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        MenuData.Category element = null;

        try {
            if (mGroup != null)
                return mGroup;
            else
                return categories.get(groupPosition);
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "getGroup null exception", e);
        }
        // Reached only when the lookup throws NullPointerException, yielding null.
        return element;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        MenuData.Category element = null;

        try {
            if (mGroup != null)
                return mGroup.getChildren().get(childPosition);
            else
                return categories.get(groupPosition).getChildren().get(childPosition);
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "getChild null exception", e);
        }
        // Reached only when the lookup throws NullPointerException, yielding null.
        return element;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; because hasStableIds returns false, the list view does not rely
        // on them across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MenuData.Category currentCategory;

        // Picks the group category the same way getGroup does: mGroup in nested mode, otherwise
        // the indexed root category.
        if ( ! isRootCategory() )
            currentCategory = mGroup;
        else 
            currentCategory = categories.get(groupPosition);

        View v;
        if ( isRootCategory() ) {
            v = createRootCategory(currentCategory, isExpanded);
            
        } else if (currentCategory.getImgMenu() != null && !"null".equals(currentCategory.getImgMenu())) {
            v = createImageMenuItem(currentCategory, isExpanded);

        } else {
            // Plain text row for nested groups without an icon; its colour follows the menu colour
            // state list, over a transparent background.
            TextView tv = new TextView(context);
            tv.setText(currentCategory.getTitleMenu());
            tv.setTextColor(context.getResources().getColorStateList(R.color.menu_color_state));
            tv.setBackgroundColor(context.getResources().getColor(R.color.transparency));
            v = tv;
        }
        return v;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        MenuData.Category currentCategory;

        if ( ! isRootCategory() )
            currentCategory = mGroup;
        else 
            currentCategory = categories.get(groupPosition);

        View v;
        if (currentCategory.isProduct() == false) {
            // The child comes from the group's own children, using the same index that
            // getChildrenCount sized.
            MenuData.Category mChildElem = currentCategory.getChildren().get(childPosition);

            if (mChildElem.isProduct() || BOOKMARKS_ID.equals(mChildElem.getId()) ) {
                v = createProductMenuItem(mChildElem);

            } else {
                // Non-product subcategories get their own nested expandable list
                CustomExpListView expandableListView = new CustomExpListView(context);
                // The nested adapter gets a null root list and the child as its group, so it runs
                // in nested mode; its own children repeat this choice, and depth follows the data.
                expandableListView.setAdapter(new MenuMultiLevelAdapter(context, null, mChildElem, mNavigationDrawerFragment));
                // Hides the default expand arrow on nested lists.
                expandableListView.setGroupIndicator(null);
                v = expandableListView;
            }
        } else {
            // A product category used as a group shows a toast and gets a plain title row instead
            // of child rows.
            Toast.makeText(context, "Product category", Toast.LENGTH_LONG).show();
            TextView tv = new TextView(context);
            tv.setText(currentCategory.getTitleMenu());
            v = tv;
        }
     
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable through the list; product rows react to clicks through the
        // listener set in createProductMenuItem.
        return false;
    }

    /**
     * Check if category is root category
     * @return true if the category is root (first level)
     */
    private boolean isRootCategory() {
        return mGroup == null;
    }

    /**
     * Creates menu root category
     * @param currentCategory root menu category to display in the list
     * @param isExpanded true if the group (category) currently expanded
     * @return the {@link View} parent of menu_root_row layout
     */
    private View createRootCategory(MenuData.Category currentCategory, boolean isExpanded) {
        View v;
        try {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row's root layout parameters come from the list
            // when it attaches the row.
            v = li.inflate(R.layout.menu_root_row, null);

            TextView tv = (TextView) v.findViewById(R.id.menuTextView);
            tv.setText(currentCategory.getTitleMenu());
            // The selected state mirrors expansion, so selector-based text colours switch when the
            // group opens.
            tv.setSelected(isExpanded);

            tv.setTypeface(mMenuTypeface);

            // The arrow swaps between the open and closed drawables according to isExpanded.
            int iconRes = isExpanded ? R.drawable.ic_menu_open : R.drawable.ic_menu_close;
            ImageView expandIcon = (ImageView) v.findViewById(R.id.menuExpandIcon);
            expandIcon.setImageResource(iconRes);

            // Chooses the background setter by platform version; both branches apply the same
            // menu_hover drawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menu_hover));
            else v.setBackground(context.getResources().getDrawable(R.drawable.menu_hover));

        } catch (NullPointerException e) {
            // Any NullPointerException while building the row, such as a missing view id, makes
            // this method return null.
            Log.e(LOG_TAG, "Can not find layout 'menuTextView'", e);
            v = null;
        }
        return v;
    }

    /**
     * Creates menu category item with icon
     * @param currentCategory the category to display into the list
     * @param isExpanded true if the item toggled/clicked
     * @return the {@link View} parent of menu_icon_row layout
     */
    private View createImageMenuItem(MenuData.Category currentCategory, boolean isExpanded) {
        View v;
        try {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.menu_icon_row, null);
            TextView tv = (TextView) v.findViewById(R.id.menuTextView);
            tv.setText(currentCategory.getTitleMenu());
            tv.setTypeface(mMenuTypeface);
            tv.setSelected(isExpanded);

            ImageView menuItemIcon = (ImageView) v.findViewById(R.id.menuItemIcon);

            // The icon is set only when an image name exists, and its selected state follows
            // expansion like the text.
            if (currentCategory.getImgMenu() != null) {
                AppMenu.setMenuIconSelector(context, currentCategory.getImgMenu(), menuItemIcon);
                menuItemIcon.setSelected(isExpanded);
            }
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "Can not find layout 'menuTextView'", e);
            v = null;
        }
        return v;
    }

    /**
     * Creates menu category product item with icon
     * Adds a click listeners onto the item
     * @param currentCategory the category to display into the list
     * @return the {@link View} parent of menu_icon_row layout
     */
    private View createProductMenuItem(MenuData.Category currentCategory) {
        View v;
        try {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.menu_icon_row, null);

            TextView tv = (TextView) v.findViewById(R.id.menuTextView);
            tv.setText(currentCategory.getTitleMenu());
            // Leaf product rows are always shown unselected, since they never expand.
            tv.setSelected(false); 
            tv.setTypeface(mMenuTypeface);

            // The listener receives the row view, the category and the drawer fragment, so a click
            // can act on the drawer.
            v.setOnClickListener(new OnProductClickListener(v, currentCategory, mNavigationDrawerFragment));

            ImageView menuItemIcon = (ImageView) v.findViewById(R.id.menuItemIcon);

            if (currentCategory.getImgMenu() != null) {
                AppMenu.setMenuIconSelector(context, currentCategory.getImgMenu(), menuItemIcon);
                menuItemIcon.setSelected(false);
            }
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "Can not find layout 'menuTextView'", e);
            v = null;
        }
        return v;
    }
    
}
