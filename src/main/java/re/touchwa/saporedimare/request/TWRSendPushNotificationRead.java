/*
 * Background task that tells the server a push notification was read by queuing a
 * LoyaltyApp_PushNotificationRead call. It takes the endpoint from shared preferences instead of
 * from an activity, so it needs only a Context.
 */
package re.touchwa.saporedimare.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONObject;

import re.touchwa.saporedimare.util.SessionManager;
import re.touchwa.saporedimare.util.TWRRequestQueue;
import re.touchwa.saporedimare.util.Utils;

public class TWRSendPushNotificationRead extends AsyncTask<String[], Void, Void> {

    Context mContext;

    public TWRSendPushNotificationRead(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(String[]... params) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        String endpoint = Utils.getStringFromShared(mContext, "SaporeDiMare", "endpoint");
        // An endpoint that is missing or empty in preferences falls back to this fixed base
        // address.
        if (TextUtils.isEmpty(endpoint))
            endpoint = "http://app.loyalty.example";
        // params[0] is passed as the remote method's argument array. The future is never read, so
        // the reply is ignored and the task ends once the request is queued.
        JsonObjectRequest jsObjRequest = SessionManager.volleyGetRequest(mContext, "LoyaltyApp_PushNotificationRead", params[0], endpoint, future);
        TWRRequestQueue.getInstance(mContext).addToRequestQueue(jsObjRequest, "TWRAsyncTask");
        return null;
    }
}
