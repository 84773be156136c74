// Stand-in for Google Maps (needs the Play services app and its renderer): a marker image that keeps
// what it was made from (a bitmap, a resource id, or the default marker's hue).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap mBitmap;
    private final int mResourceId;
    private final float mHue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        mBitmap = bitmap;
        mResourceId = resourceId;
        mHue = hue;
    }

    /** The bitmap of fromBitmap, else null. */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** The resource id of fromResource, else 0. */
    public int getResourceId() {
        return mResourceId;
    }

    /** The hue of defaultMarker, else NaN. */
    public float getHue() {
        return mHue;
    }
}
