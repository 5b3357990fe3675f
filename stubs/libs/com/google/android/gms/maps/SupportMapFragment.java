// Stand-in for the Google Maps SupportMapFragment: compile-level only (the app's unused
// MapFragment calls it); an empty fragment whose getMap() is null because no map is drawn.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public GoogleMap getMap() {
        return null;
    }
}
