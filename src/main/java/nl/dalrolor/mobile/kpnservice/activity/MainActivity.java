/*
 * Hosts the main screen: a navigation drawer, a breadcrumb bar and one container whose content is
 * swapped by fragment transactions, each pushed on the back stack with a breadcrumb title. Drawer,
 * bottom-menu and list clicks replace the container with PlaceholderFragment or a section
 * fragment. Content links and leaf items start SoapRequestManager tasks, and the completion
 * callbacks implemented here add an HtmlPageFragment or a result list. Every back-stack change
 * copies the top breadcrumb into the action bar title and, unless a navigation has just cleared
 * the stack, reports a page view through omnitureWithPath. That method builds Adobe Analytics
 * context data from the breadcrumb titles, the static crumb-wrapper tag, currentOption and FAQID.
 */
package nl.dalrolor.mobile.kpnservice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentBreadCrumbs;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.dalrolor.mobile.kpnservice.AppPreferences;
import nl.dalrolor.mobile.kpnservice.KpnService;
import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.UI.BookmarksFragment;
import nl.dalrolor.mobile.kpnservice.UI.BounceListView;
import nl.dalrolor.mobile.kpnservice.UI.DetailStoringen;
import nl.dalrolor.mobile.kpnservice.UI.HtmlPageFragment;
import nl.dalrolor.mobile.kpnservice.UI.NavigationDrawerFragment;
import nl.dalrolor.mobile.kpnservice.UI.OnStoringenCallback;
import nl.dalrolor.mobile.kpnservice.UI.SettignsFragment;
import nl.dalrolor.mobile.kpnservice.UI.StroringenFragment;
import nl.dalrolor.mobile.kpnservice.UI.VideoListFragment;
import nl.dalrolor.mobile.kpnservice.model.StoringenModel;
import nl.dalrolor.mobile.kpnservice.soap.requests.SoapRequestManager;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.ContentResult;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.PopularResult;
import nl.dalrolor.mobile.kpnservice.utils.BodyOnTouchListener;
import nl.dalrolor.mobile.kpnservice.utils.Helper;
import nl.dalrolor.mobile.kpnservice.utils.Typefaces;
import nl.dalrolor.mobile.kpnservice.utils.adapter.BigImageListAdapter;
import nl.dalrolor.mobile.kpnservice.utils.adapter.BodyMenuListAdapter;
import nl.dalrolor.mobile.kpnservice.utils.adapter.PopularResultListAdapter;
import nl.dalrolor.mobile.kpnservice.utils.adapter.SubjectsListAdapter;
import nl.dalrolor.mobile.kpnservice.utils.menu.AppMenu;
import nl.dalrolor.mobile.kpnservice.utils.menu.BottomMenu;
import nl.dalrolor.mobile.kpnservice.utils.menu.MenuData;
import nl.dalrolor.mobile.kpnservice.utils.menu.OnSoapItemClickListener;
import nl.dalrolor.mobile.kpnservice.utils.storage.KeyValueStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements OnStoringenCallback,
		NavigationDrawerFragment.NavigationDrawerCallbacks,
		FragmentManager.OnBackStackChangedListener, SoapRequestManager.SoapRequestManagerCallbacks,
		SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "MainActivity";
	/**
	 * Option codes passed as the isSidebar argument of omnitureWithPath and kept in currentOption;
	 * they pick which analytics override branch applies when a page is tracked.
	 */
	private static final int DEFAULT = 0;
	private static final int SIDEBAR = 1;
	public static final int STORINGEN_OMNITURE = 2;
	public static final int INSTRUCTIE_VIDEOS = 3;
	private static final int SIDEBAR_ITEM = 4;
	public static final int INSTELIGEN = 5;
	public static final int FAVORITEN = 6;
	
	/**
	 * Checked and cleared in onResume: when true, the activity opens the Storingen bottom-menu
	 * section the next time it resumes.
	 */
	public static boolean IS_STORINGEN = false;
	public static boolean ICON_MIJN = false;
	/**
	 * Pending content link read by checkIntent; it is cleared before parsing, so each link is
	 * tried at most once.
	 */
	public static String DATASTRING = "";
	
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private CharSequence mTitle;
	public  FragmentBreadCrumbs mCrumbs;
	private Menu mOptionsMenu;
	/**
	 * Shared breadcrumb container whose tag holds the lower-cased section or parent title;
	 * fragments get it in their constructors, and omnitureWithPath reads it as the analytics tag.
	 */
	public static View mCrumbsWrapper;

	private ContentResult mCurrentContentResult;
	private BaseFragment mFragment;
	private ActionBar actionBar;
	private OnBackPressedListener mBackCallback;
	private boolean mBackPressed = false;
	private boolean clearedManually = false;
	/**
	 * Set by every navigation path just before its transaction, so the onBackStackChanged that
	 * follows tracks the page with the matching option.
	 */
	private int currentOption = DEFAULT;
	/**
	 * Content id of the last loaded page; omnitureWithPath sends it once as "faqid" and then
	 * resets it to 0.
	 */
	private int FAQID = 0;
        View actionBarView;
	public CharSequence getmTitle() {
		return mTitle;
	}

	public BaseFragment getmFragment() {
		return mFragment;
	}

	@Override
	public void onStoringenClick(StoringenModel model) {
		AppPreferences.getInstance().getPrefs()
				.registerOnSharedPreferenceChangeListener(this);
		mCrumbsWrapper.setTag(null);
		mFragment = DetailStoringen.newInstance(model);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, mFragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.setBreadCrumbTitle(getString(R.string.detal)).addToBackStack(null)
				.commit();
		restoreActionBar();
	}
	
	/**
	 * Hides the action bar search button if it is present and not already gone.
	 */
	public void showSearchBtn(boolean isVisible){
		View img = findViewById(R.id.actionBarSearchBtn);
		

		if (img != null && img.getVisibility() != View.GONE)
		 img.setVisibility(View.GONE); 
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "OnDestroy");
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Gson g = new Gson();
		String omitJSON = g.toJson(KpnService.getInstance().getOmit());
		Log.i("OMIT JSON", omitJSON);
		// Missing breadcrumb views surface as a NullPointerException, which only shows a toast;
		// mCrumbs or mCrumbsWrapper may then stay null.
		try {
			mCrumbs = (FragmentBreadCrumbs) findViewById(R.id.breadcrumbs);
			mCrumbs.setActivity(this);
			getSupportFragmentManager().addOnBackStackChangedListener(this);
			mCrumbsWrapper = findViewById(R.id.crumbsScrollView);
		} catch (NullPointerException npe) {
			Toast.makeText(this, "Can not init breadcrumbs", Toast.LENGTH_LONG)
					.show();
		}

		configureActionBar();

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getString(R.string.action_bar_title);

		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		// Starts with the drawer closed even if setUp left it open.
		if (mNavigationDrawerFragment.isDrawerOpen()) {
			mNavigationDrawerFragment.toogle();
		}

		checkIntent();

	}

	/**
	 * Replaces the standard action bar content with the custom action_bar layout, so the title,
	 * drawer image and search button are views inside it found by id.
	 */
	private void configureActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
		actionBar.setCustomView(R.layout.action_bar);

		findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mNavigationDrawerFragment != null) {
					mNavigationDrawerFragment.toogle();
				}

			}
		});
		
		findViewById(R.id.actionBarSearchBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SearchActivity.class);				
				// REORDER_TO_FRONT moves an existing SearchActivity in this task to the front
				// instead of creating another one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				
			}
		});
		
		findViewById(R.id.actionBarSearchBtn).setVisibility(View.GONE);
	}

	@Override
	public void onNavigationDrawerItemSelected(MenuData.Category category) {
		setCurrentOption(SIDEBAR_ITEM);
		mTitle = category != null ? category.getTitleMenu() : getString(R.string.action_bar_title);
		if(category!=null&&category.getParent()!=null){
			if (mCrumbsWrapper != null && category.getParent() != null && mCrumbsWrapper.getTag() != null) {
				String tag=(String) mCrumbsWrapper.getTag();
				if (!tag.equalsIgnoreCase(category.getParent().getTitlePage()
						.toLowerCase())) {
					mCrumbsWrapper.setTag(category.getParent().getTitlePage()
							.toLowerCase());
				}
			} else if (category != null && category.getParent() != null )
				mCrumbsWrapper.setTag(category.getParent().getTitlePage().toLowerCase());
		}	
			ArrayList<MenuData.Category> categories = category == null ? null : category.getChildren();
			setClearedManually(false);
			// Pops every entry above the first one, inclusive of index 1; with 4 entries, entries
			// 1 to 3 go and only entry 0 remains, so the new page sits directly on the home entry.
			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				// Return to main fragment
				getSupportFragmentManager()
						.popBackStack(
								getSupportFragmentManager()
										.getBackStackEntryAt(1).getId(),
								FragmentManager.POP_BACK_STACK_INCLUSIVE);
				// Marks the pop so the next onBackStackChanged skips tracking once and resets the
				// flag.
				setClearedManually(true);
			}
			mFragment = new PlaceholderFragment(category, categories);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, mFragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.setBreadCrumbTitle(mTitle).addToBackStack(null).commit();
			restoreActionBar();
	}

	/**
	 * Finds the fragment on top: first by the top back-stack entry's name as a tag, then the last
	 * element of getFragments, then the first non-null BaseFragment in that list. A
	 * ClassCastException is printed and whatever was found so far, possibly null, is returned.
	 */
	private BaseFragment getCurrentFragment() {
		BaseFragment currentFragment = null;
		try {
			FragmentManager fm = getSupportFragmentManager();
			String fragmentTag = fm.getBackStackEntryAt(
					fm.getBackStackEntryCount() - 1).getName();
			currentFragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(fragmentTag);
			if (currentFragment == null) {
				FragmentManager fm1 = getSupportFragmentManager();
				List<Fragment> fragments = fm1.getFragments();
				currentFragment = (BaseFragment) fragments
						.get(fragments.size() - 1);
				if (currentFragment == null)
					for (Fragment fr : fragments) {
						if (fr != null && fr instanceof BaseFragment) {
							currentFragment = (BaseFragment) fr;
							break;
						}
					}
			}
		} catch (ClassCastException e) {
			e.printStackTrace();

		}

		return currentFragment;
	}

	@Override
	public void onNavigationDrawerBottomItemSelected(BottomMenu item) {
		setCurrentOption(DEFAULT);
		mCrumbsWrapper.setTag(null);
		try {
			// Stays false, so the back stack is always cut back to its first entry when it holds
			// more than one.
			boolean exists = false;
			switch (item.getTag()) {
			case VIDEO:
				setCurrentOption(INSTRUCTIE_VIDEOS);
				mFragment = new VideoListFragment(mCrumbsWrapper);
				break;
			case STORINGEN:
				setCurrentOption(STORINGEN_OMNITURE);
				mFragment = new StroringenFragment(mCrumbsWrapper);
				break;
			case BOOKMARKS:
				setCurrentOption(FAVORITEN);
				mFragment = new BookmarksFragment(mCrumbsWrapper);
				break;
			case INSTELLINGEN:
				setCurrentOption(INSTELIGEN);
				mFragment = new SettignsFragment(mCrumbsWrapper);
				break;
			default:
				break;
			}

			setClearedManually(false);
			// Same cut-back as in onNavigationDrawerItemSelected: entries from index 1 up are
			// popped and the flag suppresses one tracking call.
			if (getSupportFragmentManager().getBackStackEntryCount() > 1
					&& !exists) {
				// Return to main fragment
				getSupportFragmentManager()
						.popBackStack(
								getSupportFragmentManager()
										.getBackStackEntryAt(1).getId(),
								FragmentManager.POP_BACK_STACK_INCLUSIVE);
				setClearedManually(true);
			}

			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, mFragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.setBreadCrumbTitle(item.getTitle()).addToBackStack(null)
					.commit();
			restoreActionBar();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	@Override
	public void onNavigationDrawerToogles() {
		if (!mNavigationDrawerFragment.isDrawerOpen())
			omnitureWithPath(SIDEBAR);

	}

	/**
	 * Called from PlaceholderFragment.onAttach; onBackStackChanged later replaces mTitle with the
	 * top breadcrumb title.
	 */
	public void onSectionAttached(CharSequence title) {
		mTitle = title;
	}

	/**
	 * Looks up the framework's "action_bar_container" id by name in the android package; the
	 * result is null when the decor view has no such view.
	 */
	public View getActionBarView() {
		Window window = getWindow();
		View v = window.getDecorView();
		int resId = getResources().getIdentifier("action_bar_container", "id",
				"android");
		return v.findViewById(resId);
	}

	/**
	 * Writes mTitle into the custom action bar title with the bundled font; a missing title view
	 * is only logged.
	 */
	public void restoreActionBar() {
		try {
			TextView title = (TextView) findViewById(R.id.title);
			title.setTypeface(Typefaces.get(getApplicationContext(),
					"KPNAccentLight.ttf"));
			title.setText(mTitle);
		} catch (NullPointerException e) {
			Log.e(TAG, "Fail to change action bar title");
		}
	}

	/**
	 * Guards the next onBackStackChanged: true means a stack pop done by navigation, which must
	 * not be tracked as a page view.
	 */
	public boolean isClearedManually() {
		return clearedManually;
	}

	public void setClearedManually(boolean clearedManually) {
		this.clearedManually = clearedManually;
	}

	@Override
	public void onBackStackChanged() {
		mBackPressed = false;
		FragmentManager fm = getSupportFragmentManager();
		int lastFragment = fm.getBackStackEntryCount() - 1;
		if (lastFragment >= 0) {
			try {
				FragmentManager.BackStackEntry bse = fm.getBackStackEntryAt(lastFragment);
				mTitle = Helper
						.truncateString(bse.getBreadCrumbTitle().toString(), 23);
				restoreActionBar();
				// An HtmlPageFragment added by the content callbacks keeps its class name as tag.
				// When it still exists but is not the last fragment in the list, another page
				// covers it, and its web view state is toggled.
				Fragment fr = fm.findFragmentByTag(HtmlPageFragment.class
						.getSimpleName());

				List<Fragment> list = fm.getFragments();
				if (!(list.get(list.size() - 1) instanceof HtmlPageFragment)
						&& fr != null) {
					Log.e("fragment=", fr.getClass().getSimpleName());
					HtmlPageFragment htmlFrag = ((HtmlPageFragment) fr);
					htmlFrag.toggleWebViewState();
				}
			} catch (NullPointerException e) {
				Log.e(TAG, "BackStack error:", e);
			}
		}

		// Tracking happens here rather than at each click, so back navigation is tracked too;
		// currentOption still holds the option of the last navigation.
		if (!isClearedManually()) {
			omnitureWithPath(currentOption);
		} else {
			setClearedManually(false);
		}
	}

	public void setCurrentOption(int currentOption) {
		this.currentOption = currentOption;
	}

	/**
	 * Builds and sends one trackState call. Breadcrumb titles are stripped to letters, digits and
	 * spaces, with spaces then removed. The crumb tag is inserted before the second title, and a
	 * title equal to the tag is skipped. Example without tag: crumbs Home, Internet, Wifi give
	 * titles [home, internet, wifi], a 3-title case, so channel and hierl1l2 are "wifi", hier1
	 * "ksapp/wifi", and the reversed pass makes the pagename "wifi:internet".
	 */
	public void omnitureWithPath(int isSidebar) {
		ArrayList<String> mCrumbTitles = mCrumbs.getmTitles();
		String tag = "";
		boolean isFirst = true;
		// The tag is lower-cased and é is turned into e, to match the cleaned titles.
		if (mCrumbsWrapper.getTag() != null) {
			tag = mCrumbsWrapper.getTag().toString().toLowerCase();
			tag = tag.replaceAll("é", "e");
			Log.i("OMNITURE", "pagename tag :" + tag);
		}

		Map<String, Object> contextData = new HashMap<String, Object>();
		contextData.put("os", "Android");
		String version = "";
		try {
			// Version lookup failure leaves appversion as an empty string.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ArrayList<String> titles = new ArrayList<String>();
		int cnt = 0;
		for (String title : mCrumbTitles) {
			title = title.replaceAll("é", "e").replaceAll("[^\\dA-Za-z ]", "")
					.replaceAll("\\s+", "");
			if (title.contains("Instructie")) {
				title = "instructievideos";
			}
			// Landing on home as the last crumb discards the tag, so a stale section tag is not
			// added to the home page.
			if (title.equalsIgnoreCase("home") && cnt == mCrumbTitles.size() - 1)
				tag = "";

			if (cnt == 1 && !TextUtils.isEmpty(tag))
				titles.add(tag);

			if (!title.equals(tag))
				titles.add(title.toLowerCase().replaceAll(" ", ""));
			cnt++;

		}

		contextData.put("appversion", version);
		contextData.put("pubchannel", "App");
		String pagename = "";
		String hier1 = "";
		String hierl1l2Str = "";
		ArrayList<String> hierl1l2 = new ArrayList<String>();
		// Two or three titles take fixed shapes; any other count goes through the general branch
		// below.
		if (titles.size() == 2) {
			contextData.put("channel", titles.get(1));
			contextData.put("hierl1l2", titles.get(1));
			contextData.put("hier1", "ksapp");
		} else if (titles.size() == 3) {
			contextData.put("channel", titles.get(2));
			contextData.put("hierl1l2", titles.get(2));
			contextData.put("hier1", "ksapp" + "/" + titles.get(2));
		} else {
			// General case, e.g. titles [home, a, b, c]: hierl1l2 collects a, b, c and the channel
			// ends as "b". The loop below makes hier1 "home/a/b", because the last title is never
			// appended to it.
			String channel = "";
			if (titles.size() > 1) {
				if (!titles.get(1).equalsIgnoreCase("Home")) {
					hierl1l2.add(titles.get(1).toLowerCase());
					hier1 = titles.get(0).toLowerCase();
				}
				channel = titles.get(1).toLowerCase();

			}
			if (titles.size() > 2) {
				if (!titles.get(2).equalsIgnoreCase("Home")) {
					hierl1l2.add(titles.get(2).toLowerCase());
					channel = titles.get(2).toLowerCase();
				}

			}
			if (titles.size() > 3) {
				hierl1l2.add(titles.get(3).toLowerCase());
			}
			contextData.put("channel", channel);

			for (int i = 0; i < titles.size(); i++) {
				String title = titles.get(i).toLowerCase();
				// An instruction-video crumb switches the option to INSTRUCTIE_VIDEOS unless the
				// call is for the sidebar; this happens only in this general branch.
				if (title.contains("instructievideos") && isSidebar != SIDEBAR)
					isSidebar = INSTRUCTIE_VIDEOS;

				if (title.equalsIgnoreCase("Home"))
					continue;

				if (i == 0) {
					hier1 = pagename = title;
				} else {
					pagename += ":" + title;
					if (i < titles.size() - 1) {
						hier1 += "/" + title;
					}
				}

			}

			for (int i = 0; i < hierl1l2.size(); i++) {
				String title = hierl1l2.get(i).toLowerCase();
				if (title.equalsIgnoreCase("Home"))
					continue;

				if (i == 0) {
					hierl1l2Str = title;
				} else {
					hierl1l2Str += "/" + title;
				}

			}
			contextData.put("hier1", hier1);
			contextData.put("hierl1l2", hierl1l2Str);
		}
		// The final pagename is built here, deepest title first and joined with colons; "home" is
		// left out except when there are exactly two titles. With one title "home", the pagename
		// stays empty.
		Collections.reverse(titles);
		for (int i = 0; i < titles.size(); i++) {
			String title = titles.get(i).toLowerCase();
			if (title.equalsIgnoreCase("Home") && titles.size() != 2) {

			} else if (isFirst) {
				isFirst = false;
				pagename = title;
			} else
				pagename += ":" + title;

		}

		contextData.put("pagename", pagename);
		// Option-specific overrides replace the values computed above. Storingen is only rewritten
		// when a tag exists, e.g. tag "utrecht" gives the pagename "utrecht:storingen:ksapp".
		if (isSidebar == SIDEBAR) {
			contextData.put("channel", "sidebar");
			contextData.put("hierl1l2", "sidebar");
			contextData.put("hier1", "ksapp");
			pagename = "sidebar:ksapp";
			contextData.put("pagename", pagename);
		} else if (isSidebar == STORINGEN_OMNITURE && !TextUtils.isEmpty(tag)) {
			contextData.put("channel", "storingen");
			contextData.put("hierl1l2", "storingen" + "/" + tag);
			contextData.put("hier1", "ksapp" + "/storingen");
			pagename = tag + ":storingen:ksapp";
			contextData.put("pagename", pagename);
		} else if (isSidebar == FAVORITEN) {
			contextData.put("hier1", "ksapp");
		} else if (isSidebar == INSTELIGEN) {
			contextData.put("hier1", "ksapp");
		} else {
			// Moves the tag after the video section: with tag "router", "instructievideos:router"
			// becomes "router:instructievideos" in the pagename. Without "router/instructievideos"
			// in hierl1l2, fixed values are sent and the tag is cleared.
			if (pagename.contains("instructievideos")) {
				contextData.put("channel", "instructievideos");

				if (!TextUtils.isEmpty(tag)) {
					String replace = tag + ":instructievideos";
					pagename = pagename.replace("instructievideos:" + tag,
							replace);
				}
				contextData.put("pagename", pagename);
				String tagReplace = tag + "/instructievideos";
				if (hierl1l2Str.contains(tagReplace)) {
					contextData.put("hierl1l2",
							hierl1l2Str.replace(tagReplace, "instructievideos/"
									+ tag));
					contextData.put(
							"hier1",
							hier1.replace(tagReplace,
									"instructievideos/"
											+ tag));
				} else {
					contextData.put("hier1", "ksapp");
					contextData.put("hierl1l2", "instructievideos");
					mCrumbsWrapper.setTag(null);
				}
			}
		}
		
		// The faqid is sent with only the first page tracked after content loads.
		if(FAQID >0){
			contextData.put("faqid", FAQID);
			FAQID = 0;
		}
		
		Log.i("OMNITURE", "pagename :" + contextData.get("pagename"));
		Log.i("OMNITURE", "channel :" + contextData.get("channel"));
		Log.i("OMNITURE", "appversion :" + contextData.get("appversion"));
		Log.i("OMNITURE", "pubcahnnel :" + contextData.get("pubchannel"));
		Log.i("OMNITURE", "os :" + contextData.get("os"));
		Log.i("OMNITURE", "hierl1l2 :" + contextData.get("hierl1l2"));
		Log.i("OMNITURE", "hier1 :" + contextData.get("hier1"));
		Log.i("OMNITURE", "faqID :" + contextData.get("faqid"));
		Analytics.trackState(pagename, contextData);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mOptionsMenu = menu;
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
		} else {
			getMenuInflater().inflate(R.menu.main, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		// android.R.id.home is the drawer icon set up in configureActionBar, so it toggles the
		// drawer.
		switch (item.getItemId()) {
		case R.id.search_button:
			Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case android.R.id.home:
			if (mNavigationDrawerFragment != null)
				mNavigationDrawerFragment.toogle();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		mFragment = getCurrentFragment();
		if (mFragment != null)
			mFragment.onBackCallBack();

		if (findViewById(R.id.progressBarContainer).getVisibility() == View.VISIBLE)
			findViewById(R.id.progressBarContainer).setVisibility(View.GONE);

		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			super.onBackPressed();

			mFragment = getCurrentFragment();
		} else {
			closeApp();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		mBackPressed = false;
		if (IS_STORINGEN) {
			onNavigationDrawerBottomItemSelected(new BottomMenu("Storingen",
					BottomMenu.ITEM_TAGS.STORINGEN));
			IS_STORINGEN = false;
		}
		checkIntent();

	}
	
	/**
	 * Accepts links of the form prefix + host + "/" + id: "faq/42" after the prefix is removed
	 * gives arr = ["faq", "42"], id 42 and host "faq". Links with fewer than two parts, an empty
	 * host or a non-numeric id are logged and dropped.
	 */
	private void checkIntent(){
		if(!TextUtils.isEmpty(DATASTRING)&&DATASTRING.contains("content")){
			String[] arr = DATASTRING.replace("kpnservice://content/", "").split("/");
			DATASTRING="";
			if (arr.length < 2 || TextUtils.isEmpty(arr[0])) {
				Log.e(TAG, "Can not read content link");
				return;
			}
			int contentID;
			try {
				contentID = Integer.parseInt(arr[1].trim());
			} catch (NumberFormatException e) {
				Log.e(TAG, "Can not read content id", e);
				return;
			}
			String contentHost = arr[0];
			ContentResult contentResult = new ContentResult();
			contentResult.setId(contentID);
			// Passing this makes the activity the receiver of the request; the loaded content is
			// expected back in onGetContentCompleted.
			new SoapRequestManager(this, "GetContent", contentResult, contentHost).execute();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showPopularResultIfExist(intent);
		checkIntent();
	}

	/**
	 * Brings the launcher to the front; the activity is left in its task, not finished.
	 */
	private void closeApp() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	// show PopularResult if the intent carries one in its extras
	private void showPopularResultIfExist(Intent intent) {
		try {
			// Missing extras throw a NullPointerException, which the empty catch below treats as
			// "no popular result".
			String jsonPopularResult = intent.getExtras().getString(
					"com.edsson.kpnservice.PopularResultID");
			PopularResult pr = new PopularResult(
					new JSONObject(jsonPopularResult));
			new SoapRequestManager(this, "GetContent", pr).execute();

		} catch (NullPointerException e) {

		} catch (JSONException e) {
			Log.e(TAG, "Can not create JSON object from String", e);
		}
	}

	@Override
	public void onStartInteractionCompleted(boolean result) {
	}

	@Override
	public void onGetPopularContentCompleted(
			ArrayList<PopularResult> popularResults, MenuData.Category category) {
		try {

			if (popularResults == null) {
				throw new NullPointerException("Empty result");
			}
			getSupportFragmentManager()
					.beginTransaction()
					.replace(
							R.id.container,
							new PlaceholderFragment(category, null,
									popularResults))
					.setTransition(
							FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.setBreadCrumbTitle(category.getTitlePage())
					.addToBackStack(null).commit();
		} catch (NullPointerException npe) {
			Toast.makeText(getApplicationContext(),
					"Loose connection to server, please try again",
					Toast.LENGTH_LONG).show();
			Log.e(TAG, "Can not run fragment:", npe);
		}

	}

	@Override
	public void onGetContentCompleted(ContentResult contentResult) {

		try {
			if (contentResult == null) {
				throw new NullPointerException("Empty result");
			}

			mCurrentContentResult = contentResult;
			// Kept until omnitureWithPath sends it with the next tracked page.
			FAQID = mCurrentContentResult.getId();

			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							new HtmlPageFragment(mCurrentContentResult, mCrumbsWrapper),
							HtmlPageFragment.class.getSimpleName())
					.setTransition(
							FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.setBreadCrumbTitle(mCurrentContentResult.getTitle())
					.addToBackStack(null).commitAllowingStateLoss();

		} catch (NullPointerException npe) {
			Toast.makeText(getApplicationContext(),
					"Loose connection to server, please try again",
					Toast.LENGTH_LONG).show();
			Log.e(TAG, "Can not run fragment:", npe);
		}
	}

	@Override
	public void onGetRecommendedContentCompleted(
			ArrayList<PopularResult> popularResults) {
		try {
			Helper.setAlphaTransparency(
					(FrameLayout) findViewById(R.id.progressBarContainer), 0.6F);
			mCurrentContentResult.setRelatedPopularResults(popularResults);
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}

		String title;
		try {
			title = mCurrentContentResult.getClickedParent().getTitle();
		} catch (NullPointerException npe) {
			title = mCurrentContentResult != null
					&& HtmlPageFragment.isTitleCorrect(mCurrentContentResult
							.getTitle()) ? mCurrentContentResult.getTitle()
					: "";
		}
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.container,
						new HtmlPageFragment(mCurrentContentResult, mCrumbsWrapper),
						HtmlPageFragment.class.getSimpleName())
				.setTransition(
						FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.setBreadCrumbTitle(Helper.truncateString(title, 23))
				.addToBackStack(null).commit();
	}

	@Override
	public void onRapportCompleted() {
	}

	@Override
	public void onRapportFailed() {
	}

	@Override
	public void onRateContentCompleted(ContentResult contentResult,boolean isSentToServer) {

		// save rate to disk
		KeyValueStorage rateStore = new KeyValueStorage(
				getApplicationContext(), "RatedContent");
		rateStore.saveInt(String.valueOf(contentResult.getId()),
				contentResult.getRate());

		// save rate to omniture
		String action = "";
		switch (contentResult.getRate()) {
		case 1:
			action = "feedback: service:rated:nee";
			break;
		case 2:
			action = "feedback: service:rated:ja";
			break;
		}

		HashMap<String, Object> contextData = new HashMap<String, Object>();
		contextData.put("faqId", contentResult.getId());

		Analytics.trackAction(action, contextData);
		Log.i(TAG, "OMNITURE ACTION" + action);
		Log.i(TAG, "OMNITURE faq ID" + contentResult.getId());

	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	@SuppressLint("ValidFragment")
	public static class PlaceholderFragment extends BaseFragment {

		private static final String TAG = "PlaceholderFragment";

		private ArrayList<PopularResult> mSoapResponse;
		private MenuData.Category mCategory;
		private ArrayList<MenuData.Category> mCategories;
		private MenuData.Subject mClickedSubject;
		private OnSoapItemClickListener listener;
		/**
		 * Last SOAP task started from a click; onStop cancels it if it is still running.
		 */
		private AsyncTask<?, ?, ?> mTask;

		@Override
		public void onBackCallBack() {
			super.onBackCallBack();
			if (listener != null) {
				listener.onBackCallBack();
			}

		}

		public PlaceholderFragment() {

		}

		private void stopRunningTask() {
			// Only a RUNNING task is cancelled, with interruption; pending or finished tasks are
			// left as they are.
			if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
				mTask.cancel(true);
			}
		}

		@Override
		public void onStop() {
			super.onStop();
			stopRunningTask();
		}

		@SuppressLint("ValidFragment")
		public PlaceholderFragment(MenuData.Category category,
				ArrayList<MenuData.Category> categories) {
			mCategory = category;
			mCategories = categories;
		}

		@SuppressLint("ValidFragment")
		public PlaceholderFragment(MenuData.Category category,
				ArrayList<MenuData.Category> categories,
				ArrayList<PopularResult> soapResponse) {
			this(category, categories);
			mSoapResponse = soapResponse;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View layoutView;
			if (mCategory != null && checkCategory(mCategory)) {
				layoutView = createProductView(inflater,
						mCategory.getChildren(), mCategory.getImgHeader());
			} else if (mSoapResponse != null){
				layoutView = createProductView(inflater);
				} else {
				layoutView = createBodyMenuView(inflater, container);
			}

			return layoutView;
		}

		/**
		 * Returns false when there are no children; otherwise the first child alone decides, by
		 * having no menu image.
		 */
		private boolean checkCategory(MenuData.Category cat) {
			if (cat.getChildren() == null)
				return false;
			else
				return cat.getChildren().get(0).getImgMenu() == null;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			String title;
			try {
				title = mCategory != null ? mCategory.getTitleMenu() : getString(R.string.action_bar_title);
			} catch (NullPointerException npe) {
				title = getString(R.string.action_bar_title);
			}
			((MainActivity) activity).onSectionAttached(title);

		}

		/**
		 * Without an explicit list, the root menu's children are shown. A main first entry selects
		 * the body menu; otherwise the product list uses mCategory's header image. With no list at
		 * all, an empty View is returned.
		 */
		private View createBodyMenuView(LayoutInflater inflater,
				ViewGroup container) {
			View v = new View(getActivity().getApplicationContext());
			final ArrayList<MenuData.Category> categoriesList;

			if (mCategories == null) {
				categoriesList = AppMenu.getInstance(getActivity())
						.getMenuData().getChildren();
			} else {
				categoriesList = mCategories;
			}

			if (categoriesList != null && categoriesList.get(0) != null
					&& categoriesList.get(0).isMain()) {
				v = createBodyMenuList(inflater, container, categoriesList);
			} else if (categoriesList != null) {
				v = createProductView(inflater, categoriesList,
						mCategory.getImgHeader());
			}
			return v;
		}

		@Override
		public void onResume() {
			super.onResume();

		}

		/**
		 * Product list without a header: SOAP results take priority over the category's children.
		 */
		private View createProductView(LayoutInflater inflater) {
			View rootView = inflater.inflate(R.layout.product, null);
			BounceListView listView = (BounceListView) rootView
					.findViewById(R.id.productListView);
			listView.setOnTouchListener(new BodyOnTouchListener(
					getActivity().getApplicationContext(),mCrumbsWrapper));

			if (mSoapResponse != null)
				configureListView(listView, mSoapResponse);
			else
				configureListView(listView, mCategory);
			return rootView;
		}

		private View createProductView(LayoutInflater inflater,
				final ArrayList<MenuData.Category> categoriesList, String bigImage) {
			// The header image, when present, is added as list row 0, so positions shift by one;
			// getItemAtPosition on the parent accounts for that.
			View rootView = inflater.inflate(R.layout.product, null);

			ImageView imageView = getHeaderImage(bigImage);
			BounceListView listView = (BounceListView) rootView
					.findViewById(R.id.productListView);
			listView.setOnTouchListener(new BodyOnTouchListener(
					getActivity().getApplicationContext(), mCrumbsWrapper));

			if (imageView != null) {
				listView.addHeaderView(imageView);
			}

			listView.setAdapter(new BigImageListAdapter(getActivity()
					.getApplicationContext(), R.layout.product_subject_row,
					categoriesList));

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					try {

						// The header row yields null here, which ends in the NullPointerException
						// catch below.
						MenuData.Category category = (MenuData.Category) parent
								.getItemAtPosition(position);

						// A non-empty child list opens a nested page; an empty list does nothing;
						// no list at all means a leaf, which loads its content by SOAP.
						if (category.getChildren() != null) {
							if (category.getChildren().size() > 0)
								showView(category, null);
						} else {
							mTask = new SoapRequestManager(getActivity(),
									"GetContent", category).execute();
						}
					} catch (NullPointerException npe) {
						/*
						 * Can be no children
						 */
					}
				}

				private void showView(MenuData.Category category,
						ArrayList<MenuData.Category> categories) {
					String s = category != null ? category.getTitleMenu() : "";

					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container,
									new PlaceholderFragment(category, categories))
							.setTransition(
									FragmentTransaction.TRANSIT_FRAGMENT_FADE)
							.setBreadCrumbTitle(s).addToBackStack(null)
							.commit();
				}

			});

			attachListViewScrollListeners(listView);
			return rootView;
		}

		private View createBodyMenuList(LayoutInflater inflater,
				ViewGroup container, final ArrayList<MenuData.Category> categoriesList) {
			View rootView = inflater.inflate(R.layout.body_menu, container,
					false);
			BounceListView listView = (BounceListView) rootView
					.findViewById(R.id.homeListView);
			listView.setOnTouchListener(new BodyOnTouchListener(
					getActivity().getApplicationContext(), mCrumbsWrapper));
			listView.setAdapter(new BodyMenuListAdapter(getActivity()
					.getApplicationContext(), R.layout.body_menu_row,
					categoriesList));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					((MainActivity)getActivity()).setCurrentOption(DEFAULT);

					try {
						MenuData.Category category = (MenuData.Category) parent
								.getItemAtPosition(position);
						ArrayList<MenuData.Category> categories = category.getChildren();
						String title = category.getTitleMenu();
						// Special sections are matched on the category id; other categories open
						// their children or, with none, request popular content for themselves.
						if ("bookmarks".equals(category.getId())) {
							showBookmarks();
						} else if ("vid".equals(category.getId())) {
							showVideoFragment(category.getTitleMenu());

						} else if ("storingen".equals(category.getId())) {
							showStoringeFragment(category.getTitleMenu());
						} else {
							if (categories != null) {
								showNewFragment(category, categories, title);
							} else if (category != null) {
								mTask = new SoapRequestManager(getActivity(),
										"GetPopularContent", category).execute();
							} else if (category.getSubjects().size() > 0) {
								showNewFragment(category, categories, title);
							}
						}
					} catch (NullPointerException npe) {
						Log.e("MenuBody click", "Can not get children", npe);
					}
				}

				// Also records the fragment on the activity, so onBackPressed and getmFragment see
				// it.
				private void showBookmarks() {
					BookmarksFragment fragment = new BookmarksFragment(mCrumbsWrapper);
					((MainActivity) getActivity()).mFragment = fragment;
					String title = "Bookmarks";
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container, fragment)
							.setTransition(
									FragmentTransaction.TRANSIT_FRAGMENT_FADE)
							.setBreadCrumbTitle(title)
							.addToBackStack(null).commitAllowingStateLoss();

				}

				private void showStoringeFragment(String title) {
					((MainActivity) getActivity()).setCurrentOption(STORINGEN_OMNITURE);
					StroringenFragment fragment = new StroringenFragment(mCrumbsWrapper);
					((MainActivity) getActivity()).mFragment = fragment;
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container, fragment)
							.setTransition(
									FragmentTransaction.TRANSIT_FRAGMENT_FADE)
							.setBreadCrumbTitle(title).addToBackStack(null)
							.commit();

				}

				private void showVideoFragment(String title) {
					VideoListFragment fragment = new VideoListFragment(mCrumbsWrapper);
					((MainActivity) getActivity()).mFragment = fragment;
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container, fragment)
							.setTransition(
									FragmentTransaction.TRANSIT_FRAGMENT_FADE)
							.setBreadCrumbTitle(title).addToBackStack(null)
							.commit();

				}

				private void showNewFragment(MenuData.Category category,
						ArrayList<MenuData.Category> categories, String title) {
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container,
									new PlaceholderFragment(category, categories))
							.setTransition(
									FragmentTransaction.TRANSIT_FRAGMENT_FADE)
							.setCustomAnimations(android.R.animator.fade_in,
									android.R.animator.fade_out)
							.setBreadCrumbTitle(title).addToBackStack(null)
							.commit();
				}

			});

			attachListViewScrollListeners(listView);
			return rootView;
		}

		/**
		 * Resolves the header drawable by name through Helper.getImageResId and sizes it to the
		 * list width; a null id means no header row.
		 */
		private ImageView getHeaderImage(String imageId) {

			ImageView view;
			if (imageId != null) {
				view = new ImageView(getActivity().getApplicationContext());
				view.setImageResource(Helper.getImageResId(getActivity()
						.getApplicationContext(), imageId));
				view.setAdjustViewBounds(true);
				view.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			} else
				view = null;

			return view;
		}

		private void attachListViewScrollListeners(ListView lv) {
		}

		/**
		 * The listener is kept in a field so back presses reach it through onBackCallBack.
		 */
		private void configureListView(ListView listView,
				ArrayList<PopularResult> soapResult) {

			listView.setAdapter(new PopularResultListAdapter(getActivity()
					.getApplicationContext(), R.layout.product_subject_row,
					soapResult));

			listener = new OnSoapItemClickListener(getActivity(), mCrumbsWrapper);
			listView.setOnItemClickListener(listener);

		}

		/**
		 * A category without children gets no adapter, but its click listener is still set.
		 */
		private void configureListView(ListView listView, MenuData.Category category) {
			if (category != null) {
				if (category.getChildren() != null)
					listView.setAdapter(new SubjectsListAdapter(getActivity()
							.getApplicationContext(),
							R.layout.product_subject_row, category
									.getChildren()));

				listener = new OnSoapItemClickListener(getActivity(), mCrumbsWrapper);
				listView.setOnItemClickListener(listener);

			}
		}

	}
}
