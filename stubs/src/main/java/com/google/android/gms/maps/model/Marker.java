// Stand-in for Google Maps (needs the Play services app and its renderer): a marker on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final List<Marker> mMapMarkers;
    private BitmapDescriptor mIcon;
    private Object mTag;
    private boolean mInfoWindowShown;

    /** Made by GoogleMap.addMarker; mapMarkers is the map's list, which remove() leaves. */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        if (options.getPosition() == null)
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mIcon = options.getIcon();
        mMapMarkers = mapMarkers;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    /** Stand-in accessor: the icon given at creation or by setIcon. */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void showInfoWindow() {
        if (isVisible())
            mInfoWindowShown = true;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    /** Takes the marker off its map. */
    public void remove() {
        mInfoWindowShown = false;
        mMapMarkers.remove(this);
    }

    /** A marker is visible while it is on its map. */
    public boolean isVisible() {
        return mMapMarkers.contains(this);
    }
}
