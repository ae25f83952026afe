// Stand-in for GoogleMap (Google Maps SDK, play-services-maps): maps render through Play services, absent here.
// Draws nothing; it keeps the camera position so getCameraPosition returns the last animateCamera target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {
    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).build();

    GoogleMap() {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.cameraPosition;
    }

    public void clear() {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }
}
