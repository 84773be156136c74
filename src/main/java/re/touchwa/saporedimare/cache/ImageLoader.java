package re.touchwa.saporedimare.cache;

import android.content.Context;
import android.widget.ImageView;

import re.touchwa.saporedimare.util.Router;
import re.touchwa.saporedimare.util.TWRRequestQueue;

/**
 * Loads images into views through the app's Volley queue, keeping them in one shared cache.
 */
public class ImageLoader {
    private static BitmapMemCache mCache = new BitmapMemCache();
    private Context mContext;
    private com.android.volley.toolbox.ImageLoader mLoader;

    public ImageLoader(Context context) {
        mContext = context;
        mLoader = new com.android.volley.toolbox.ImageLoader(TWRRequestQueue.getInstance(context).getRequestQueue(), mCache);
    }

    /**
     * A path of the server is routed to the endpoint first.
     */
    public void displayImage(String url, ImageView imageView) {
        displayImageCompleteUrl(Router.getInstance(mContext).getImageUrl(url), imageView);
    }

    public void displayImageCompleteUrl(String url, ImageView imageView) {
        mLoader.get(url, com.android.volley.toolbox.ImageLoader.getImageListener(imageView, 0, 0));
    }
}
