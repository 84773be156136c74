/*
 * Sends the customer token and the device notification token as the two p query parameters of a
 * request to the given method, through the shared queue.
 */
package re.touchwa.saporedimare.request;

import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONObject;

import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.util.SessionManager;
import re.touchwa.saporedimare.util.TWRLog;
import re.touchwa.saporedimare.util.TWRRequestQueue;

/**
 * Registers the device's notification token for the logged-in customer. The reply is not
 * awaited, so the closure argument is not called.
 */
public class TWRCustomerRegisterToken {
    private Context mContext;

    public TWRCustomerRegisterToken(Context context) {
        mContext = context;
    }

    public void run(Closure closure, String endpoint, String method, String customerToken, String notificationToken) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // buildUrl appends the customer token first, then the notification token; the null body
        // makes it a GET.
        JsonObjectRequest request = SessionManager.volleyRequest(method, new String[]{customerToken, notificationToken}, null, endpoint, future);
        // Tagged like TWRAsyncTask's requests, so cancelling that tag cancels this one too; the
        // future is never read, so the reply and any error go unseen.
        TWRRequestQueue.getInstance(mContext).addToRequestQueue(request, "TWRAsyncTask");
        TWRLog.d("TWRCustomerRegisterToken", "token sent for the customer");
    }
}
