package re.touchwa.saporedimare.fcm;

import android.app.IntentService;
import android.content.Intent;

public class TWRRegistrationIntentService extends IntentService {

    public TWRRegistrationIntentService() {
        super("TWRRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
