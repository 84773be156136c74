/*
 * Reads the reply to a resend-activation-mail request and reports the outcome to the UI only
 * through EventBus MessageEvents. A success posts a fixed confirmation string and a failure posts
 * the server's own error text.
 */
package re.touchwa.saporedimare.request;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.common.events.MessageEvent;

public class TWRResendActivationMail {
    private Context mContext;

    public TWRResendActivationMail(Context context) {
        mContext = context;
    }

    /**
     * Returns nothing. Every outcome is posted as a MessageEvent; a reply that can't be read posts
     * the generic error.
     */
    public void getData(JSONObject rootObject) {
        try {
            // If "root" is missing, the chained optJSONObject call throws, and the catch block
            // posts the generic error. A missing "message" takes the explicit null branch below.
            JSONObject messageObj = rootObject.optJSONObject("root").optJSONObject("message");
            if (messageObj == null) {
                EventBus.getDefault().post(new MessageEvent(0, mContext.getString(R.string.errorMainContent), ""));
                return;
            }
            // A reply without a Result field defaults to "fail", so it is reported through the
            // error branch.
            String result = messageObj.optString("Result", "fail");

            if (result.equalsIgnoreCase("success")) {
                EventBus.getDefault().post(new MessageEvent(0, mContext.getString(R.string.ACCESS_ERROR_show_all_ok), ""));
            } else {
                // The server's error text is shown verbatim in the failure message.
                EventBus.getDefault().post(new MessageEvent(0, messageObj.optString("error"), ""));
            }

        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new MessageEvent(0, mContext.getString(R.string.errorMainContent), ""));
        }
    }
}
