// Stand-in for Google Maps (needs the Play services app and its renderer): a map that keeps its
// markers, padding, last camera move and info-window listener; clickInfoWindow does what a tap on
// a marker's info window does.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final Context mContext;
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraUpdate mLastCameraUpdate;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;

    /** context checks the location permission of setMyLocationEnabled. */
    public GoogleMap(Context context) {
        mContext = context;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /** The markers on the map, in the order they were added (a copy). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public void clear() {
        mMarkers.clear();
    }

    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void moveCamera(CameraUpdate update) {
        mLastCameraUpdate = update;
    }

    public void animateCamera(CameraUpdate update) {
        mLastCameraUpdate = update;
    }

    /** The last update given to moveCamera or animateCamera, or null. */
    public CameraUpdate getLastCameraUpdate() {
        return mLastCameraUpdate;
    }

    /** As the real map: a SecurityException without a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /** A tap on the marker's info window: the listener is called. */
    public void clickInfoWindow(Marker marker) {
        if (mOnInfoWindowClickListener != null)
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
    }
}
