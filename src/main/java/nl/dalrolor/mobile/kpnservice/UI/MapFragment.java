/*
 * Hosts a Google map inside a child SupportMapFragment and keeps the map and a marker in public
 * fields for callers. getGoogleMap reuses the fragment found in the given container or adds a new
 * one there. onResume fetches the map from the mapview container the first time it is missing, and
 * onDestroyView removes the child map fragment.
 */
package nl.dalrolor.mobile.kpnservice.UI;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.activity.BaseFragment;

public class MapFragment extends BaseFragment {

	public GoogleMap mGmap;
	public Marker mMarker;
	public boolean mapLoaded = false;
	SupportMapFragment myMapFragment;

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	public GoogleMap getGoogleMap(int resId) {
		FragmentManager fm = getChildFragmentManager();
		// A new fragment is committed and the pending transactions are executed at once, so it is
		// attached before getMap is called.
		myMapFragment = (SupportMapFragment) fm.findFragmentById(resId);
		if (myMapFragment == null) {
			myMapFragment = SupportMapFragment.newInstance();
			fm.beginTransaction().add(resId, myMapFragment).commit();
			fm.executePendingTransactions();
		}
		return myMapFragment.getMap();
	}

	public void onDestroyView() {
		try {
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();
			// Any exception here is ignored, so the view is still destroyed.
			ft.remove(myMapFragment).commit();
		} catch (Exception e) {

		}

		super.onDestroyView();
	}

	public void onResume() {
		super.onResume();

		// The lookup runs only while no map is held, and always in the mapview container.
		if (mGmap == null) {
			myMapFragment = (SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.mapview);
			mGmap = myMapFragment.getMap();
		}

	}
}
