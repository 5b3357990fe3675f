package nl.dalrolor.mobile.kpnservice.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.model.StoringenModel;
import nl.dalrolor.mobile.kpnservice.utils.adapter.StroringenAdapter;

/**
 * One page of the storingen pager ("mijn" or "allen"). It shows the parent's live list, so a
 * refresh of that list shows up here; a tap opens the detail through the activity's
 * OnStoringenCallback, and scrolling tells the parent whether pull-to-refresh may start.
 */
@SuppressLint("ValidFragment")
public class StoringenListFragment extends Fragment implements AbsListView.OnScrollListener {

	private StoringenScrollCallback mScrollCallback;
	private ArrayList<StoringenModel> mList;
	private OnStoringenCallback mCallback;

	/**
	 * @param position the page index (0 "mijn", 1 "allen"); the page itself only needs the list
	 */
	public static StoringenListFragment newInstance(StroringenFragment parent,
			ArrayList<StoringenModel> list, int position) {
		StoringenListFragment fragment = new StoringenListFragment();
		// onScroll calls the parent without a null check, so the parent must be set before the
		// list scrolls.
		fragment.mScrollCallback = parent;
		fragment.mList = list;
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// An activity without OnStoringenCallback is accepted. The failed cast is only logged,
			// and taps on rows then do nothing.
			mCallback = (OnStoringenCallback) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_storingen_list, container, false);
		ListView listView = (ListView) root.findViewById(R.id.storingenListView);
		listView.setAdapter(new StroringenAdapter(getActivity(), mList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mCallback != null) {
					mCallback.onStoringenClick((StoringenModel) parent.getItemAtPosition(position));
				}
			}
		});
		listView.setOnScrollListener(this);
		return root;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Refresh is allowed only while the list shows its very top.
		boolean atTop = firstVisibleItem == 0
				&& (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= view.getPaddingTop());
		// This is reported on every scroll event, so the parent always holds the latest state.
		mScrollCallback.onFireUpdate(atTop);
	}
}
