// Stand-in for Google Maps (needs the Play services app and its renderer): a fragment with an empty
// view whose getMapAsync hands back this fragment's one GoogleMap on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Always answers later, from the main looper, as the real map does; the same map every time. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (mMap == null) {
            Context context = getContext();
            mMap = new GoogleMap(context == null ? null : context.getApplicationContext());
        }
        final GoogleMap map = mMap;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
