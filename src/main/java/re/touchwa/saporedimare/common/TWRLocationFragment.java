package re.touchwa.saporedimare.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import re.touchwa.saporedimare.util.Utils;

/**
 * A fragment that knows the device's location: the best enabled provider that it may read and its
 * last known location, read when it is created, before the map is ready.
 */
public class TWRLocationFragment extends TWRMainFragment {
    protected Location mLastLocation;
    protected String provider = "";
    protected Utils utils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils = Utils.getInstance(getActivity());
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider == null || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) provider = "";
        if (!provider.isEmpty()) {
            mLastLocation = locationManager.getLastKnownLocation(provider);
        }
        // Without a known location the screen asks for what position (0, 0) gives.
        if (mLastLocation == null) mLastLocation = new Location(provider);
    }
}
