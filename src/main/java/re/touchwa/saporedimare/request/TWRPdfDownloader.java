/*
 * A custom Volley request keeps the body as raw bytes, and both of its outcomes funnel into
 * deliver. The closure's caller must therefore check whether it received a byte array or a
 * VolleyError; nothing is written to disk here.
 */
package re.touchwa.saporedimare.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;

import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.util.TWRLog;
import re.touchwa.saporedimare.util.TWRRequestQueue;

/**
 * Downloads a file and hands the closure its bytes, or the VolleyError when it fails.
 */
public class TWRPdfDownloader {
    private Closure mClosure;

    public TWRPdfDownloader(Closure closure) {
        mClosure = closure;
    }

    /**
     * fileName is only logged; saving the bytes is up to the closure.
     */
    public void run(Context context, String url, String fileName) {
        TWRLog.d("TWRPdfDownloader", fileName + " from " + url);
        Request<byte[]> request = new Request<byte[]>(Request.Method.GET, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                deliver(error);
            }
        }) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // Returns the whole body untouched; the cache entry follows the response's HTTP
                // headers, so a cached copy may be served later.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] response) {
                // Volley delivers both outcomes on the main thread.
                deliver(response);
            }
        };
        TWRRequestQueue.getInstance(context).addToRequestQueue(request, "TWRPdfDownloader");
    }

    private void deliver(Object result) {
        try {
            mClosure.exec(result);
        } catch (JSONException e) {
            // JSONException is the checked exception Closure.exec declares; it is only printed.
            e.printStackTrace();
        }
    }
}
