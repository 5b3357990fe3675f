// Stand-in for the Google Maps GoogleMap type: compile-level only (the app's unused MapFragment
// holds one); no map is drawn.
package com.google.android.gms.maps;

public class GoogleMap {
}
