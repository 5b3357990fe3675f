/*
 * Lists stored bookmarks as PopularResult rows and keeps them in step with preference changes.
 * onViewCreated reads every entry from a KeyValueStorage and converts that map into the list
 * behind the adapter. It also wires touch and item-click handlers, and both get the crumbs view
 * passed to the constructor. While the fragment is registered as a preferences listener, any
 * change reloads the whole list into the same adapter. Back presses are passed on to the
 * item-click listener once it exists.
 */
package nl.dalrolor.mobile.kpnservice.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Map;

import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.activity.BaseFragment;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.PopularResult;
import nl.dalrolor.mobile.kpnservice.utils.BodyOnTouchListener;
import nl.dalrolor.mobile.kpnservice.utils.Helper;
import nl.dalrolor.mobile.kpnservice.utils.adapter.PopularResultListAdapter;
import nl.dalrolor.mobile.kpnservice.utils.menu.OnSoapItemClickListener;
import nl.dalrolor.mobile.kpnservice.utils.storage.KeyValueStorage;

/**
 * Lint's check for fragments needing a public no-argument constructor is turned off, since the
 * only constructor takes the crumbs view.
 */
@SuppressLint("ValidFragment")
public class BookmarksFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "BookmarksFragment";
    private View mCrumbsWrapper;
    private KeyValueStorage mStorage;
    private PopularResultListAdapter mAdapter;
    private Context mContext;
    private OnSoapItemClickListener listener;
    private ArrayList<PopularResult> mBookmarksList;

    public BookmarksFragment(View crumbsWrapper){
        mCrumbsWrapper = crumbsWrapper;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is kept, not the activity. onAttach runs before onViewCreated,
        // so the storage, touch listener and adapter built there get a non-null context.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration starts on resume and is undone only in onDestroy, so changes are still
        // delivered while the fragment is paused.
        getActivity()
                .getSharedPreferences("com.edsson.kpnservice.bookmarks", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        getActivity().getSharedPreferences("com.edsson.kpnservice.bookmarks", Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        BounceListView listView = (BounceListView) rootView.findViewById(R.id.productListView);
        mStorage = new KeyValueStorage(mContext, "bookmarks");

        //get previously stored bookmarks
        Map<String, ?> bookmarks = mStorage.getAll();
        mBookmarksList = Helper.convertToArrayList(bookmarks);

        listView.setOnTouchListener(new BodyOnTouchListener(mContext, mCrumbsWrapper));

        //Set list adapter and listener
        mAdapter = new PopularResultListAdapter(mContext, R.layout.product_subject_row, mBookmarksList);
        listView.setAdapter(mAdapter);

        listener = new OnSoapItemClickListener(getActivity(), mCrumbsWrapper);
        listView.setOnItemClickListener(listener);
    }

    @Override
    public void onBackCallBack(){
        super.onBackCallBack();
        // listener is set only in onViewCreated, so a back press before then does nothing beyond
        // the base class.
        if(listener != null){
            listener.onBackCallBack();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The changed key is ignored: the whole map is read again and replaces the adapter's
        // items. mAdapter stays null until onViewCreated has run.
        if(mAdapter != null){
            Map<String, ?> bookmarks = mStorage.getAll();
            mAdapter.setItems(Helper.convertToArrayList(bookmarks));
            mAdapter.notifyDataSetChanged();
        }
    }
}
