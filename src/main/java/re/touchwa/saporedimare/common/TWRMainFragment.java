/*
 * Base fragment holding an ImageLoader built when it attaches. It hands observations to the host
 * activity, which must be a TWRMainActivity.
 */
package re.touchwa.saporedimare.common;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import re.touchwa.saporedimare.cache.ImageLoader;

/**
 * Base of the app's fragments: image loading and observations through the host TWRMainActivity.
 */
public class TWRMainFragment extends Fragment {
    protected ImageLoader mImageLoader;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created on attach so the loader exists from onCreate on, bound to the host context.
        mImageLoader = new ImageLoader(context);
    }

    protected void setImageFromCacheOrLoad(ImageView imageView, String url) {
        // Null, empty and the literal text "null" all mean no image, and the view keeps whatever
        // it already shows.
        if (url != null && !url.isEmpty() && !url.equalsIgnoreCase("null")) {
            mImageLoader.displayImage(url, imageView);
        }
    }

    /**
     * Casts the host to TWRMainActivity; hosted anywhere else this throws ClassCastException.
     */
    public void sendObservation(String type, String value) {
        ((TWRMainActivity) getActivity()).sendObservation(type, value);
    }
}
