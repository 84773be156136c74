// Stand-in for Google Maps (needs the Play services app and its renderer): a camera move that keeps
// the bounds it was made from.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLngBounds mBounds;

    CameraUpdate(LatLngBounds bounds) {
        mBounds = bounds;
    }

    /** The bounds of newLatLngBounds, else null. */
    public LatLngBounds getBounds() {
        return mBounds;
    }
}
