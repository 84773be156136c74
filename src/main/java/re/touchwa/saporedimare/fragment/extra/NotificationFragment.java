package re.touchwa.saporedimare.fragment.extra;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.saporedimare.common.TWRMainFragment;
import re.touchwa.saporedimare.model.Tile;
import re.touchwa.saporedimare.request.TWRSendPushNotificationRead;
import re.touchwa.saporedimare.request.TWRTileRequests;
import re.touchwa.saporedimare.util.SessionManager;
import re.touchwa.saporedimare.util.Utils;

/**
 * Opened from a notification: marks it read on the server, then runs its target as a tile with
 * the notification's commandType and value would.
 */
public class NotificationFragment extends TWRMainFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JSONObject custom = new JSONObject(getArguments().getString("custom_json", ""));
            String[] params = {SessionManager.getUser().getmToken(), custom.optString("notificationId")};
            new TWRSendPushNotificationRead(getActivity()).execute(params);
            Tile target = new Tile();
            target.setTile(custom);
            new TWRTileRequests(getActivity(), this, target, Utils.getInstance(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
