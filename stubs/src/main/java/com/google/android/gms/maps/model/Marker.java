// Stand-in for Google Maps (needs the Play services app and its renderer): a marker on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions mOptions;
    private Object mTag;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    /** Stand-in accessor: the icon it was made with. */
    public BitmapDescriptor getIcon() {
        return mOptions.mIcon;
    }
}
