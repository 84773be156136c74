// Stand-in for Google Maps (needs the Play services app and its renderer): a camera move that keeps what it was made from.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLngBounds mBounds;
    private final int mPadding;
    private final LatLng mLatLng;
    private final float mZoom;

    CameraUpdate(LatLngBounds bounds, int padding, LatLng latLng, float zoom) {
        mBounds = bounds;
        mPadding = padding;
        mLatLng = latLng;
        mZoom = zoom;
    }

    /** The bounds of newLatLngBounds, else null. */
    public LatLngBounds getBounds() {
        return mBounds;
    }

    /** The padding of newLatLngBounds, else 0. */
    public int getPadding() {
        return mPadding;
    }

    /** The target of newLatLng / newLatLngZoom, else null. */
    public LatLng getLatLng() {
        return mLatLng;
    }

    /** The zoom of newLatLngZoom, else NaN. */
    public float getZoom() {
        return mZoom;
    }

    @Override
    public String toString() {
        return mBounds != null ? "CameraUpdate{bounds=" + mBounds + ", padding=" + mPadding + "}"
                : "CameraUpdate{latLng=" + mLatLng + ", zoom=" + mZoom + "}";
    }
}
