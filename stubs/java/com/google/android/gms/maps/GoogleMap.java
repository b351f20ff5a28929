// Local stand-in for com.google.android.gms.maps.GoogleMap (Google Play services maps, not served).
// Draws nothing: it keeps the markers added (field markers) and the camera's target and zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    LatLng cameraTarget;
    float cameraZoom = 2f;

    GoogleMap() {
    }

    public MarkerOptions addMarker(MarkerOptions options) {
        markers.add(options);
        return options;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.latLng != null) {
            cameraTarget = update.latLng;
        }
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
    }
}
