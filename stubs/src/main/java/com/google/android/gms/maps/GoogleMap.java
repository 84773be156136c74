// Stand-in for Google Maps (needs the Play services app and its renderer): a map that keeps its
// markers, padding, last camera move, flags and listeners. clickMarker, clickInfoWindow and
// clickMap do what a tap on the map does.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final Context mContext;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private int mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;
    private CameraUpdate mLastCameraUpdate;
    private boolean mMyLocationEnabled;
    private int mMapType = MAP_TYPE_NORMAL;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMapClickListener mOnMapClickListener;

    /** context checks the location permission of setMyLocationEnabled; null skips the check. */
    public GoogleMap(Context context) {
        mContext = context;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    /** The markers on the map, in the order they were added (a copy). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public void clear() {
        for (Marker marker : getMarkers())
            marker.remove();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    public int getPaddingTop() {
        return mPaddingTop;
    }

    public int getPaddingRight() {
        return mPaddingRight;
    }

    public int getPaddingBottom() {
        return mPaddingBottom;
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

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** As the real map: a SecurityException without a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && mContext != null
                && mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    /**
     * A tap on the marker: its listener, and unless that consumed the tap, the default (the camera
     * moves to the marker and its info window shows).
     */
    public void clickMarker(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker))
            return;
        mLastCameraUpdate = CameraUpdateFactory.newLatLng(marker.getPosition());
        marker.showInfoWindow();
    }

    /** A tap on the marker's info window: shows it if needed and calls the listener. */
    public void clickInfoWindow(Marker marker) {
        marker.showInfoWindow();
        if (mOnInfoWindowClickListener != null)
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
    }

    /** A tap on the map away from markers: info windows close and the listener is called. */
    public void clickMap(LatLng latLng) {
        for (Marker marker : mMarkers)
            marker.hideInfoWindow();
        if (mOnMapClickListener != null)
            mOnMapClickListener.onMapClick(latLng);
    }
}
