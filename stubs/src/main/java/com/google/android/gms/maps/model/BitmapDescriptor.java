// Stand-in for Google Maps (needs the Play services app and its renderer): a marker image that keeps
// the bitmap it was made from (null for a resource image).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** The bitmap of fromBitmap, else null. */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
