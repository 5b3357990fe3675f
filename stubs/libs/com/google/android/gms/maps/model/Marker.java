// Stand-in for the Google Maps Marker type: compile-level only (the app's unused MapFragment
// holds one).
package com.google.android.gms.maps.model;

public class Marker {
}
