/*
 * Shows service outages in two pager tabs, "mijn" for those near the stored location and "allen"
 * for all of them, and keeps both lists filled from a REST call. onViewCreated wires the
 * swipe-to-refresh layout, starts the first fetch and builds a pager whose pages are
 * StoringenListFragment instances holding mMijnList and mAllenList. The response callback refills
 * those two lists in place and notifies both adapters, so the pages are rebuilt with the new data.
 * A pull-to-refresh runs the same fetch again. Child lists switch the refresh gesture on and off
 * through onFireUpdate. Tab changes and radio choices write the current section into the shared
 * crumbs wrapper's tag and report the path to the activity.
 */
package nl.dalrolor.mobile.kpnservice.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import nl.dalrolor.mobile.kpnservice.AppPreferences;
import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.activity.BaseFragment;
import nl.dalrolor.mobile.kpnservice.activity.MainActivity;
import nl.dalrolor.mobile.kpnservice.model.StoringenModel;
import nl.dalrolor.mobile.kpnservice.remote.RESTService;
import nl.dalrolor.mobile.kpnservice.utils.Typefaces;
import nl.dalrolor.mobile.kpnservice.utils.adapter.StroringenAdapter;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The framework recreates this fragment through the no-argument constructor, which takes the
 * activity's crumbs wrapper.
 */
@SuppressLint("ValidFragment")
public class StroringenFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener, StoringenScrollCallback, ViewPager.OnPageChangeListener {
	private static final String TAG = " SETTINGS FRAGMENT";
	// define variables
	private StroringenAdapter mAdapter;
	private MyPagerAdapter adapter;
	private View mRoot;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	OnStoringenCallback mCallback;
	/**
	 * These two lists are created once and then only cleared and refilled, so the page fragments
	 * and the list adapter that were given these instances see each update.
	 */
	private ArrayList<StoringenModel> mMijnList = new ArrayList<StoringenModel>();
	private ArrayList<StoringenModel> mAllenList = new ArrayList<StoringenModel>();
	private ArrayList<StoringenModel> mList = new ArrayList<StoringenModel>();
	private MainActivity mActivity;
	private List<StoringenModel> mData;
	private View mCrumbsWrapper;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainActivity) getActivity()).setCurrentOption(MainActivity.STORINGEN_OMNITURE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_storingen, null);
	}

	public StroringenFragment() {
		this(MainActivity.mCrumbsWrapper);
	}

	public StroringenFragment(View crumbsWrapper) {
		super();
		mCrumbsWrapper = crumbsWrapper;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRoot = view;
		// The refresh layout must be assigned before getStoringenList runs, because that method
		// calls setRefreshing on it straight away.
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorScheme(R.color.blue, R.color.green, R.color.yellow, R.color.red);

		mAdapter = new StroringenAdapter(getActivity(), mList);

		getStoringenList(mRoot);
		RadioGroup mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		((RadioButton) view.findViewById(R.id.allen)).setChecked(true);
		view.findViewById(R.id.allen).setSelected(true);
		mRadioGroup.setOnCheckedChangeListener(this);
		((RadioButton) view.findViewById(R.id.allen)).setChecked(true);

		mActivity = (MainActivity) getActivity();
		mActivity.showSearchBtn(false);

		mCrumbsWrapper.setTag("allestoringen");
		mActivity.omnitureWithPath(MainActivity.STORINGEN_OMNITURE);

		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		pager = (ViewPager) view.findViewById(R.id.pager);
		tabs.setTypeface(Typefaces.get(getActivity(), "KPNAccentNormal.ttf"), 0);
		 tabs.setTextColor(getActivity().getResources().getColor(R.color.black));
		// The pager gets the child manager, so its page fragments live and go with this fragment.
		adapter = new MyPagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);

		tabs.setViewPager(pager);
		tabs.setShouldExpand(true);
		// Index 1 is the "allen" title in TITLES, so the pager opens on the all-outages tab, to
		// match the checked "allen" radio button.
		pager.setCurrentItem(1);
		tabs.setOnPageChangeListener(this);
	}

	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * The titles are resolved through the enclosing fragment, so the adapter must be created
		 * while the fragment is attached.
		 */
		private final String[] TITLES = { getString(R.string.mijn), getString(R.string.allen) };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = StoringenListFragment.newInstance(StroringenFragment.this, mMijnList, position);
				break;
			case 1:
				fragment = StoringenListFragment.newInstance(StroringenFragment.this, mAllenList, position);
				break;

			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The activity is expected to hold its next fragment by now. The search button stays
		// hidden only when that fragment is SettignsFragment. mActivity is only set in
		// onViewCreated.
		if (mActivity.getmFragment() instanceof SettignsFragment) {
			mActivity.showSearchBtn(false);
		} else {
			mActivity.showSearchBtn(true);
		}
		// Clearing the tag means the crumbs no longer name an outage section once this fragment is
		// gone.
		if (mCrumbsWrapper != null)
			mCrumbsWrapper.setTag(null);

	}

	private void getStoringenList(final View view) {
		// The spinner is shown until one of the callbacks turns it off, on either success or
		// failure.
		mSwipeRefreshLayout.setRefreshing(true);
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("https://service.example").setLogLevel(RestAdapter.LogLevel.NONE).build();
		RESTService restService = restAdapter.create(RESTService.class);
		@SuppressWarnings("unused")
		Callback<List<StoringenModel>> callback = new Callback<List<StoringenModel>>() {

			@Override
			public void failure(RetrofitError error) {
				mSwipeRefreshLayout.setRefreshing(false);

			}

			@Override
			public void success(List<StoringenModel> data, Response response) {
				// A late response after the fragment has been detached or removed is dropped, so
				// the lists and views of a dead fragment are not touched.
				if (getActivity() != null && !isRemoving() && !isDetached()) {
					parseStoringenList(data);
					if (((RadioButton) view.findViewById(R.id.allen)).isChecked()) {
						mAdapter.setmItems(mAllenList);
						switchView(false);
					} else {
						mAdapter.setmItems(mMijnList);
						switchView(true);
					}

					mAdapter.notifyDataSetChanged();
					adapter.notifyDataSetChanged();
					mSwipeRefreshLayout.setRefreshing(false);
				}
			}
		};
					
			Callback<JsonObject> callbackTest = new Callback<JsonObject> (){

				@Override
				public void failure(RetrofitError error) {
					mSwipeRefreshLayout.setRefreshing(false);
					
				}

				@Override
				public void success(JsonObject data, Response response) {
					// Same guard as above. Here the spinner is only turned off while the fragment
					// is still attached.
					if (getActivity() != null && !isRemoving() && !isDetached()) {
						mSwipeRefreshLayout.setRefreshing(false);
						 // The response object carries two arrays, "all" and "my", which fill the
						 // "allen" and "mijn" tabs.
						 JsonArray array = data.getAsJsonArray("all");
						 JsonArray array2 = data.getAsJsonArray("my");
						 // The TypeToken keeps the generic element type, which erasure would lose,
						 // so Gson can build StoringenModel objects and not plain maps.
						 Type listType = new TypeToken<ArrayList<StoringenModel>>(){}.getType();
						
						 List<StoringenModel> allList = new Gson().fromJson(array, listType);
						 List<StoringenModel> mijnList = new Gson().fromJson(array2, listType);
						 
						 // Clear-then-addAll keeps the list instances that the pages hold.
						 // Replacing the fields would leave the pages showing the old data.
						 mAllenList.clear();
						 mAllenList.addAll(allList);
						 mMijnList.clear();
						 mMijnList.addAll(mijnList);
						 
						 mAdapter.notifyDataSetChanged();
						 adapter.notifyDataSetChanged();
					}
				}
			};
			// The query uses the stored latitude, longitude and radius. The server's answer is
			// handled by callbackTest.
			restService.getList(AppPreferences.getInstance().getLat(), AppPreferences.getInstance().getLng(), AppPreferences.getInstance().getRadius(), callbackTest );

	}

	/**
	 * Every item goes into mAllenList. It goes into mMijnList only when a location is stored
	 * (latitude and longitude both nonzero) and the item lies within the radius, measured in
	 * metres by Location.distanceTo. For example, with radius 5000, an item 3200 m away lands in
	 * both lists and one 7000 m away lands only in "allen". With latitude 0 stored, every item
	 * lands only in "allen".
	 */
	private void parseStoringenList(List<StoringenModel> data) {
		mMijnList.clear();
		mAllenList.clear();
		Location mMylocation = new Location("mylocation");
		mMylocation.setLatitude(AppPreferences.getInstance().getLat());
		mMylocation.setLongitude(AppPreferences.getInstance().getLng());
		for (StoringenModel item : data) {
			Location itemLocation = new Location("itemlocation");
			itemLocation.setLatitude(item.lat);
			itemLocation.setLongitude(item.lng);
			double distance = mMylocation.distanceTo(itemLocation);
			int searchRadius = AppPreferences.getInstance().getRadius();
			if (AppPreferences.getInstance().getLat() != 0 && AppPreferences.getInstance().getLng() != 0 && distance <= searchRadius) {
				mMijnList.add(mMijnList.size(), item);
			}
			mAllenList.add(mAllenList.size(), item);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement OnStoringenCallback, the cast failure is only printed
		// and mCallback stays null.
		try {
			mCallback = (OnStoringenCallback) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A radio choice points the list adapter at the matching shared list and updates the
		// crumbs tag. Unknown ids change nothing but still trigger the notify below.
		switch (checkedId) {
		case R.id.mijn:

			mAdapter.setmItems(mMijnList);
			switchView(true);
			mCrumbsWrapper.setTag("mijnstoringen");
			mActivity.omnitureWithPath(MainActivity.STORINGEN_OMNITURE);
			break;
		case R.id.allen:
			mAdapter.setmItems(mAllenList);
			switchView(false);
			mCrumbsWrapper.setTag("allestoringen");
			mActivity.omnitureWithPath(MainActivity.STORINGEN_OMNITURE);
			break;
		default:
			break;
		}

		mAdapter.notifyDataSetChanged();
	}

	private void switchView(boolean showBaloonTextView) {
		if (showBaloonTextView) {
			if (mMijnList.size() == 0 && AppPreferences.getInstance().getLocation()) {
			}
		} else {
		}

	}

	@Override
	public void onRefresh() {
		getStoringenList(mRoot);

	}
	
	@Override
	public void onFireUpdate(boolean fire) {
		mSwipeRefreshLayout.setEnabled(fire);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 is the "mijn" tab. Any other position is treated as "allen", which with two pages
		// means position 1.
		if(position == 0){
			switchView(true);
			mCrumbsWrapper.setTag("mijnstoringen");
			mActivity.omnitureWithPath(MainActivity.STORINGEN_OMNITURE);
		}else{
			switchView(false);
			mCrumbsWrapper.setTag("allestoringen");
			mActivity.omnitureWithPath(MainActivity.STORINGEN_OMNITURE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

}
