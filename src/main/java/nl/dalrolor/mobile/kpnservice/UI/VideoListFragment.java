/*
 * Lists video menu entries in a bounce list view, using either the JSON array given to the
 * constructor or, when none was given, the "items" array of the application's video menu, which is
 * loaded on attach. onCreateView turns the JSON into list items through jsonToArray, puts them in
 * a BottomMenuFragmentListAdapter and hands item clicks to an
 * OnBottomMenuFragmentItemClickListener bound to the shared crumbs wrapper. On the first page each
 * JSON entry is a group with a title and nested items. On other pages each entry is a single
 * video. Back presses are passed on to the click listener when it exists.
 */
package nl.dalrolor.mobile.kpnservice.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nl.dalrolor.mobile.kpnservice.KpnService;
import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.activity.BaseFragment;
import nl.dalrolor.mobile.kpnservice.activity.MainActivity;
import nl.dalrolor.mobile.kpnservice.utils.BodyOnTouchListener;
import nl.dalrolor.mobile.kpnservice.utils.adapter.BottomMenuFragmentListAdapter;
import nl.dalrolor.mobile.kpnservice.utils.adapter.Item;
import nl.dalrolor.mobile.kpnservice.utils.adapter.SectionItem;
import nl.dalrolor.mobile.kpnservice.utils.adapter.VideoItem;
import nl.dalrolor.mobile.kpnservice.utils.menu.OnBottomMenuFragmentItemClickListener;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("ValidFragment")
public class VideoListFragment extends BaseFragment {
    private final static String TAG = "VideoListFragment";
    private Context					               mContext;
    private JSONArray                              mVideos;
    private String                                 sectionTitle;
    private View                                   mCrumbsWrapper;
    /**
     * Defaults to true, so the one- and two-argument constructors parse the array as titled
     * groups.
     */
    private boolean			                       isFirstPage = true;
    private OnBottomMenuFragmentItemClickListener  listener;

    public VideoListFragment(View crumbsWrapper) {
        super();
        mCrumbsWrapper = crumbsWrapper;
    }

    public VideoListFragment() {
        this(MainActivity.mCrumbsWrapper);
    }

    public VideoListFragment(View crumbsWrapper, JSONArray videos) {
        this(crumbsWrapper);
        mVideos = videos;
    }

    public VideoListFragment(View crumbsWrapper, JSONArray videos, boolean isFirst, String sectionTitle) {
        this(crumbsWrapper);
        mVideos = videos;
        isFirstPage = isFirst;
        this.sectionTitle = sectionTitle;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is cast to KpnService to reach the video menu. A missing menu
        // shows up as a NullPointerException, which is only logged and leaves mVideos null.
        mContext = getActivity().getApplicationContext();

        try {
            // A video array given to a constructor takes precedence; the application menu is only
            // read when none was supplied.
            if (mVideos == null) {
                mVideos = ((KpnService) mContext).getVideoMenu().getJSONArray("items");
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "Can not get bottom menu", e);
        } catch (JSONException e) {
            Log.e(TAG, "Can not get bottom menu", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getBottomMenuView(inflater, container);
    }

    private View getBottomMenuView(LayoutInflater inflater, ViewGroup container){
        View mRoot = inflater.inflate(R.layout.product, container, false);
        BounceListView listView = (BounceListView) mRoot.findViewById(R.id.productListView);
        listView.setOnTouchListener(new BodyOnTouchListener(mContext, mCrumbsWrapper));

        // With no videos the list view gets no adapter and shows empty.
        if(mVideos != null) {
            listView.setAdapter(new BottomMenuFragmentListAdapter(mContext, R.layout.product_subject_row,
                    jsonToArray(mVideos)));
        }

        // The click listener is only created when there is a crumbs wrapper; otherwise
        // setOnItemClickListener below receives null and clicks are not handled.
        if(mCrumbsWrapper != null) {
            mCrumbsWrapper.setTag(sectionTitle);
            listener = new OnBottomMenuFragmentItemClickListener(getActivity(),
                    mCrumbsWrapper);
        }

        listView.setOnItemClickListener(listener);

        return mRoot;
    }

    /**
     * On the first page a section header is added whenever a group's title differs from the
     * previous group's. The first group always gets one, since it is compared with "-1". For
     * example, groups A[v1,v2], A[v3], B[v4] give Section A, v1 and v2 typed "A", v3 typed "",
     * Section B, v4 typed "B". A JSONException skips the rest of that entry only, after logging
     * it.
     */
    private ArrayList<Item> jsonToArray(JSONArray jsonArray){
        ArrayList<Item> list = new ArrayList<Item>();

        if(jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    String type = "";
                    JSONArray jsonArrayItems = new JSONArray();
                    if (isFirstPage) {
                        String title = jsonArray.getJSONObject(i).getString("title");
                        String prevType = "-1";
                        if(i > 0){
                            prevType = jsonArray.getJSONObject(i - 1).getString("title");
                        }

                        if(!prevType.equals(title)){
                            list.add(new SectionItem(jsonArray.getJSONObject(i).getString("title")));
                            type = jsonArray.getJSONObject(i).getString("title");
                        }
                        jsonArrayItems = jsonArray.getJSONObject(i).getJSONArray("items");

                        for(int j = 0; j < jsonArrayItems.length(); j++) {
                            list.add(new VideoItem(jsonArrayItems.getJSONObject(j), type));
                        }
                    } else {
                        // Entries off the first page are single videos, always with an empty type.
                        list.add(new VideoItem(jsonArray.getJSONObject(i), type));
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "Can not convert JSONArray", e);
                }

            }
        }

        return list;
    }

    @Override
    public void onBackCallBack() {
        super.onBackCallBack();
        // The listener is null when no crumbs wrapper was available, so the back press is only
        // forwarded when one was created.
        if(listener != null) {
            listener.onBackCallBack();
        }
    }
}
