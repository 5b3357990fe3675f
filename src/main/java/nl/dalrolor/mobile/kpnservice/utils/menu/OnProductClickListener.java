/*
 * Forwards a click to the navigation drawer's selectItem, together with the product category bound
 * at construction.
 */
package nl.dalrolor.mobile.kpnservice.utils.menu;

import android.view.View;

import nl.dalrolor.mobile.kpnservice.UI.NavigationDrawerFragment;

public class OnProductClickListener implements View.OnClickListener {
    private View mLayout;
    NavigationDrawerFragment mNavigationDrawerFragment;
    MenuData.Category mProductCategory;

    public OnProductClickListener(View v, MenuData.Category product, NavigationDrawerFragment navigationDrawerFragment) {
        mProductCategory = product;
        mNavigationDrawerFragment = navigationDrawerFragment;
        mLayout = v;
    }

    @Override
    public void onClick(View v) {
        // Passes the layout given to the constructor, not the clicked view v.
        mNavigationDrawerFragment.selectItem(mLayout, mProductCategory);
    }


}
