package nl.dalrolor.mobile.kpnservice.UI;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import nl.dalrolor.mobile.kpnservice.KpnService;
import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.utils.adapter.BottomMenuListAdapter;
import nl.dalrolor.mobile.kpnservice.utils.adapter.MenuMultiLevelAdapter;
import nl.dalrolor.mobile.kpnservice.utils.menu.BottomMenu;
import nl.dalrolor.mobile.kpnservice.utils.menu.MenuData;
import nl.dalrolor.mobile.kpnservice.utils.menu.OnCategoryExpandListener;

/**
 * The side drawer of MainActivity: the menu groups (Privé, Zakelijk) with their products in an
 * expandable list, and below it the fixed items (videos, storingen, favorieten, instellingen).
 * Choices go to the activity through NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Implemented by the activity that holds the drawer.
	 */
	public interface NavigationDrawerCallbacks {
		/**
		 * A product was chosen in the menu; null means the home screen.
		 */
		void onNavigationDrawerItemSelected(MenuData.Category category);

		void onNavigationDrawerBottomItemSelected(BottomMenu item);

		/**
		 * Called just before the drawer is opened or closed by toogle().
		 */
		void onNavigationDrawerToogles();
	}

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private AnimatedExpandableListView mMenuListView;
	private ListView mBottomListView;
	private View mSelectedView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement NavigationDrawerCallbacks, this fails as soon as
			// the fragment is attached. It does not wait for the first tap.
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

		mMenuListView = (AnimatedExpandableListView) root.findViewById(R.id.drawerMenuListView);
		// The menu tree must already be on the application object. If getMenu returns null,
		// getChildren throws and the drawer is not built.
		MenuData menu = ((KpnService) getActivity().getApplication()).getMenu();
		mMenuListView.setAdapter(new MenuMultiLevelAdapter(getActivity(), menu.getChildren(), null, this));
		mMenuListView.setGroupIndicator(null);
		mMenuListView.setOnGroupExpandListener(new OnCategoryExpandListener(mMenuListView, getActivity()));

		// The rows appear in the order they are added here. The titles are fixed text, and the tag
		// decides which screen the activity opens.
		ArrayList<BottomMenu> bottomItems = new ArrayList<BottomMenu>();
		bottomItems.add(new BottomMenu("Instructievideo", BottomMenu.ITEM_TAGS.VIDEO));
		bottomItems.add(new BottomMenu("Storingen", BottomMenu.ITEM_TAGS.STORINGEN));
		bottomItems.add(new BottomMenu("Favorieten", BottomMenu.ITEM_TAGS.BOOKMARKS));
		bottomItems.add(new BottomMenu("Instellingen", BottomMenu.ITEM_TAGS.INSTELLINGEN));

		mBottomListView = (ListView) root.findViewById(R.id.drawerBottomListView);
		mBottomListView.setAdapter(new BottomMenuListAdapter(getActivity(), R.layout.menu_icon_row, bottomItems));
		mBottomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The drawer closes before the activity is told. This is the same order that
				// selectItem uses.
				closeDrawer();
				// After onDetach mCallbacks is null, so a click that arrives then only closes the
				// drawer.
				if (mCallbacks != null) {
					mCallbacks.onNavigationDrawerBottomItemSelected((BottomMenu) parent.getItemAtPosition(position));
				}
			}
		});
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Nothing else adds the first screen: the activity shows the home menu for a null category.
		mCallbacks.onNavigationDrawerItemSelected(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// This drops the reference to the activity. Every later use of mCallbacks, except the one
		// in onActivityCreated, checks for null.
		mCallbacks = null;
	}

	/**
	 * Called by the activity once its layout is set.
	 *
	 * @param fragmentId   the id of this fragment in the activity layout
	 * @param drawerLayout the layout that shows and hides this drawer
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// Until this runs, isDrawerOpen returns false and toogle and closeDrawer leave the drawer
		// alone.
		mDrawerLayout = drawerLayout;
	}

	public boolean isDrawerOpen() {
		// START is the leading edge: left in left-to-right layouts, right in right-to-left ones.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START);
	}

	/**
	 * Tells the activity, then opens a closed drawer or closes an open one.
	 */
	public void toogle() {
		// The activity is told even when no DrawerLayout has been set yet.
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerToogles();
		}
		if (isDrawerOpen()) {
			mDrawerLayout.closeDrawer(Gravity.START);
		} else if (mDrawerLayout != null) {
			mDrawerLayout.openDrawer(Gravity.START);
		}
	}

	/**
	 * A product row of the menu was tapped: mark the row, close the drawer and show the product.
	 */
	public void selectItem(View view, MenuData.Category category) {
		// Only one row is ever marked, because the previous row is cleared first. A null view
		// clears the mark and marks no new row.
		if (mSelectedView != null) {
			mSelectedView.setSelected(false);
		}
		mSelectedView = view;
		if (view != null) {
			view.setSelected(true);
		}
		closeDrawer();
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(category);
		}
	}

	/**
	 * This does nothing before setUp.
	 */
	private void closeDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(Gravity.START);
		}
	}
}
