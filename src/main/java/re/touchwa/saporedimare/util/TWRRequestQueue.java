/*
 * All network requests go through one Volley queue built for the application context;
 * Volley.newRequestQueue starts it, and addToRequestQueue tags each request so callers can cancel
 * by tag.
 */
package re.touchwa.saporedimare.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's single Volley queue.
 */
public class TWRRequestQueue {
    private static TWRRequestQueue mInstance;
    private RequestQueue mRequestQueue;
    private Context mContext;

    private TWRRequestQueue(Context context) {
        mContext = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized TWRRequestQueue getInstance(Context context) {
        // A different application context replaces the instance and its queue; requests already
        // queued stay on the old queue.
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new TWRRequestQueue(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag replaces any tag set before.
        request.setTag(tag);
        mRequestQueue.add(request);
    }
}
