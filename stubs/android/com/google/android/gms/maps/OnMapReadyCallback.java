// Stand-in for OnMapReadyCallback (Google Maps SDK, play-services-maps): maps render through Play services, absent here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
