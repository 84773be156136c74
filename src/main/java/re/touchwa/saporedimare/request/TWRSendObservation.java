/*
 * Fire-and-forget background task that sends one analytics observation to the server's
 * LoyaltyApp_AddObservation method.
 */
package re.touchwa.saporedimare.request;

import android.app.Activity;
import android.os.AsyncTask;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONObject;

import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.util.SessionManager;
import re.touchwa.saporedimare.util.TWRRequestQueue;

public class TWRSendObservation extends AsyncTask<String[], Void, Void> {

    Activity mActivity;

    public TWRSendObservation(Activity context) {
        mActivity = context;
    }

    @Override
    protected Void doInBackground(String[]... params) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // params[0] is the argument array for the remote call. The activity is cast to
        // TWRMainActivity to get its endpoint, so any other Activity type fails here.
        JsonObjectRequest jsObjRequest = SessionManager.volleyGetRequest(mActivity, "LoyaltyApp_AddObservation", params[0], ((TWRMainActivity) mActivity).getEndpoint(), future);
        // The future is never awaited, so the task ends as soon as the request is queued and the
        // reply is ignored.
        TWRRequestQueue.getInstance(mActivity).addToRequestQueue(jsObjRequest, "TWRAsyncTask");
        return null;
    }
}
