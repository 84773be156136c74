package re.touchwa.saporedimare.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Registers this device's current push token: it hands the token to TWRMessagingService the way
 * the push service hands it a new one, so it is stored and posted by onNewToken.
 */
public class TWRRegistrationIntentService extends IntentService {

    public TWRRegistrationIntentService() {
        super("TWRRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = Tasks.await(FirebaseMessaging.getInstance().getToken());
            startService(new Intent(this, TWRMessagingService.class)
                    .setAction("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
