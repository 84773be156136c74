/*
 * Reads an SMS password-recovery reply and always returns a display string: the recovery
 * confirmation on success, or the generic error otherwise.
 */
package re.touchwa.saporedimare.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.saporedimare.R;

public class TWRSMSReset {
    private Context mContext;

    public TWRSMSReset(Context context) {
        mContext = context;
    }

    public Object getData(JSONObject rootObject) {
        JSONObject messageObj;
        try {
            messageObj = rootObject.optJSONObject("root").optJSONObject("message");
            if (messageObj != null) {
                String result = messageObj.optString("Result", "fail");
                if (result.equalsIgnoreCase("success")) {
                    return mContext.getString(R.string.recovery_sms_request);
                } else {
                    return mContext.getString(R.string.errorMainContent);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the message object is missing or parsing threw, so those cases share the
        // generic error text.
        return mContext.getString(R.string.errorMainContent);
    }
}
