package re.touchwa.saporedimare.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Registers this device's current push token: TWRMessagingService.onNewToken stores and posts it,
 * as it does with a new one.
 */
public class TWRRegistrationIntentService extends IntentService {

    public TWRRegistrationIntentService() {
        super("TWRRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = Tasks.await(FirebaseMessaging.getInstance().getToken());
            // The messaging service handles only the events its own receiver queued, so the token
            // goes straight to onNewToken, on an instance that works in this service's context.
            new TWRMessagingService() {{ attachBaseContext(TWRRegistrationIntentService.this); }}.onNewToken(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
