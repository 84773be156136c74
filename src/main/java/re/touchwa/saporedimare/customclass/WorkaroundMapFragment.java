/*
 * SupportMapFragment whose map view sits inside a FrameLayout that calls the listener on every
 * touch before passing the touch on. A scrolling parent can use that call to hold off its own
 * scrolling.
 */
package re.touchwa.saporedimare.customclass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that reports touches, so a ScrollView holding it can let the map take drags.
 */
public class WorkaroundMapFragment extends SupportMapFragment {
    private OnTouchListener mListener;

    public interface OnTouchListener {
        void onTouch();
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // Wraps the map view in a FrameLayout so touches can be seen before the map handles them.
        FrameLayout frameLayout = new FrameLayout(getActivity()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // Runs for every event of a gesture (down, move and up) and consumes nothing, so
                // the map still gets each event.
                if (mListener != null) mListener.onTouch();
                return super.dispatchTouchEvent(event);
            }
        };
        frameLayout.addView(layout);
        return frameLayout;
    }
}
