/*
 * One instance per application context resolves server-relative paths against the endpoint
 * setting, read again on every call so a changed environment applies at once.
 */
package re.touchwa.saporedimare.util;

import android.content.Context;

/**
 * Turns the server's relative file paths into URLs on the chosen endpoint.
 */
public class Router {
    private static Router mInstance;
    private Context mContext;

    private Router(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized Router getInstance(Context context) {
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new Router(context);
        }
        return mInstance;
    }

    public String getImageUrl(String path) {
        // Anything starting with http, https included, is taken as absolute; e.g. img/a.png and
        // /img/a.png both become endpoint/img/a.png.
        if (path.startsWith("http")) return path;
        return SessionManager.getEndpoint(mContext) + (path.startsWith("/") ? "" : "/") + path;
    }
}
