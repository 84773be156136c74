/*
 * Feeds Firebase messages straight into TWRMessagingService and reads the notification posted
 * under id 1000. receive fakes the app's process importance through the ActivityManager shadow, so
 * the service sees the app as either in the foreground or in the background. The tests check token
 * registration, which activity the notification's intent opens, and the read receipt the server
 * records.
 */
package re.touchwa.saporedimare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import re.touchwa.saporedimare.activity.extra.NotificationActivity;
import re.touchwa.saporedimare.activity.main.NewsActivity;
import re.touchwa.saporedimare.fcm.TWRMessagingService;
import stubs.host.Host;
import stubs.server.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Payload naming the notification id, the command to run and its content token.
     */
    private static final String NEWS = "{\"notificationId\":\"n-7\",\"commandType\":\"NewsList\",\"value\":\"news\"}";
    private LoyaltyServer server;
    private Application app;

    @Before
    public void setUp() {
        server = Host.server();
        app = RuntimeEnvironment.getApplication();
    }

    private void receive(boolean foreground, String customJson) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // Cached importance stands for a backgrounded app; the service decides on this before
        // posting.
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Bundle data = new Bundle();
        data.putString("message", "Nuove offerte");
        data.putString("custom_json", customJson);
        // A fresh service instance handles each message, so no state carries over between calls
        // except what the app stores.
        Robolectric.buildService(TWRMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Posting is asynchronous, so a fixed idle comes before the notification is read.
        Host.idleFor(500);
    }

    private Notification posted() {
        // Null when nothing has been posted under this id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
    }

    @Test
    public void newTokenReachesTheServer() {
        Robolectric.buildService(TWRMessagingService.class).create().get().onNewToken("device-token-1");
        assertEquals("device-token-1", server.data().getAsJsonArray("pushTokens").get(0).getAsJsonObject().get("token_id").getAsString());
        // The token is registered with the device language, "it" here.
        assertEquals("it", server.data().getAsJsonArray("pushTokens").get(0).getAsJsonObject().get("language").getAsString());
    }

    @Test
    public void backgroundNotificationOpensTheLatestTargetAndIsMarkedRead() {
        Host.startAs("mario.rossi@example.com");
        receive(false, "{\"notificationId\":\"n-6\",\"commandType\":\"PromotionsList\",\"value\":\"promo\"}");
        // Both messages post under the same id, so the second replaces the first and the intent
        // leads to the news target.
        receive(false, NEWS);
        Intent opened = shadowOf(posted().contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());

        // In the background case NotificationActivity sits in between: it forwards to the news
        // screen and reports "n-7" as read.
        Host.launchStarted(opened);
        assertEquals(NewsActivity.class, Host.next().getClass());
        Host.idleUntil(() -> server.data().has("notificationsRead"));
        assertEquals("n-7", server.data().getAsJsonArray("notificationsRead").get(0).getAsJsonObject().get("notification").getAsString());
    }

    @Test
    public void foregroundNotificationOpensTheTargetDirectly() {
        Host.startAs("mario.rossi@example.com");
        receive(true, NEWS);
        Intent opened = shadowOf(posted().contentIntent).getSavedIntent();
        // In the foreground case the intent targets the content screen directly and carries the
        // content token.
        assertEquals(NewsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("news", opened.getStringExtra("contentToken"));
    }

    @Test
    public void noNotificationWithoutCustomerOrWithUnreadableJsonInForeground() {
        // Without a signed-in customer no notification is posted.
        receive(false, NEWS);
        assertNull(posted());
        Host.startAs("mario.rossi@example.com");
        // A custom_json that cannot be parsed also posts nothing while in the foreground.
        receive(true, "not json");
        assertNull(posted());
    }
}
