// Local stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services maps, not
// served): a camera move, either to a point or to a zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng latLng;
    final Float zoom;

    CameraUpdate(LatLng latLng, Float zoom) {
        this.latLng = latLng;
        this.zoom = zoom;
    }
}
