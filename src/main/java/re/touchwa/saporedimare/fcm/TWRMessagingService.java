/*
 * Handles Firebase Cloud Messaging callbacks: it registers each new device token with the app's
 * server and turns incoming data messages into a system notification. onNewToken saves the token
 * in shared values and posts it as JSON, along with the base64 package name and the language. It
 * then records success or failure under the sendTokenToServer preference and broadcasts
 * registrationComplete locally. onMessageReceived takes the message text and the custom JSON from
 * the data payload and passes them to sendNotification, which only posts when a User is stored in
 * Realm. Whether the app is in the foreground decides where tapping the notification leads.
 */
package re.touchwa.saporedimare.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.activity.extra.NotificationActivity;
import re.touchwa.saporedimare.model.User;
import re.touchwa.saporedimare.util.ForegroundCheckTask;
import re.touchwa.saporedimare.util.Utils;

public class TWRMessagingService extends FirebaseMessagingService {

    private final static String TAG = "TWRTokenListenerService";

    /**
     * Never changed in this class, so every notification posted here uses id 1000 and replaces the
     * one shown before it.
     */
    private static int NOTIFICATION_ID = 1000;

    @Override
    public void onNewToken(String token) {
        try {
            Log.d(TAG, "New FCM token received");
            // The token is saved before registration, so it is kept even when the server call
            // fails.
            Utils.setSharedValue(getApplicationContext(), "SHARED_APP", "SHARED_TOKEN", token);

            // Throws on connection, timeout or stream errors. A non-200 reply is only logged and
            // does not throw, so success is still recorded in that case.
            sendRegistrationToServer(token);

            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(this);
            // False is stored when something in this block throws, a failed registration
            // included.
            sharedPreferences.edit().putBoolean("sendTokenToServer", true).apply();

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(this);
            sharedPreferences.edit().putBoolean("sendTokenToServer", false).apply();
        }

        // Sent after either outcome and carries no extras; the result is kept only in the
        // sendTokenToServer preference.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only the data payload is read. A missing key leaves its value empty, and a notification
        // is still attempted.
        Map<String, String> data = remoteMessage.getData();
        String messageBody = "";
        String customJson = "";

        if (data.containsKey("message")) {
            messageBody = data.get("message");
            Log.d(TAG, messageBody);
        }
        if (data.containsKey("custom_json")) {
            customJson = data.get("custom_json");
            Log.d(TAG, customJson);
        }

        sendNotification(messageBody, customJson);
    }


    /**
     * Builds a JSON body of token_id, app_id and language, POSTs it to the REGISTRATION_URL
     * resource and logs the response text. Any exception is logged and rethrown so that onNewToken
     * can record the failure.
     */
    private void sendRegistrationToServer(String token) throws Exception {

        String package_app = getPackageName();

        byte[] data = new byte[0];
        try {
            data = package_app.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // app_id is the package name's UTF-8 bytes encoded as base64 without line breaks.
        String base64 = Base64.encodeToString(data, Base64.NO_WRAP);

        String stringUrl = getString(R.string.REGISTRATION_URL);

        HttpURLConnection httpConn = null;
        try {
            // CREATE NEW CONNECTION
            URL url = new URL(stringUrl);
            httpConn = (HttpURLConnection) url.openConnection();
            // The read timeout is 10 s and the connect timeout is 15 s. Exceeding either throws,
            // and the catch below hands it on to onNewToken.
            httpConn.setReadTimeout(10000 /* milliseconds */);
            httpConn.setConnectTimeout(15000 /* milliseconds */);
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);

            httpConn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            JSONObject jsonObject = new JSONObject();

            // A failed put is logged, and the body is sent with whatever fields were set.
            try {
                jsonObject.put("token_id", token);
                jsonObject.put("app_id", base64);
                jsonObject.put("language", getString(R.string.language));

            } catch (Exception e) {
                e.printStackTrace();
            }

            OutputStream os;
            os = httpConn.getOutputStream();

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(jsonObject.toString());
            writer.flush();
            writer.close();

            // getOutputStream has already opened the connection, so this call has no further
            // effect.
            httpConn.connect();

            InputStream in;

            // getResponseCode waits for the reply. Any status other than 200 is read from the
            // error stream instead of the input stream.
            int HttpResult = httpConn.getResponseCode();
            if (HttpResult == HttpURLConnection.HTTP_OK) {

                in = httpConn.getInputStream();

            } else {
                in = httpConn.getErrorStream();
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line is ended with a carriage return, so the logged text keeps the reply's
                // line breaks.
                stringBuilder.append(line + "\r");
            }
            reader.close();
            in.close();

            String xml = stringBuilder.toString();
            Log.d("TWRLog", xml);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closes the connection's streams on every outcome.
            if (httpConn != null) httpConn.disconnect();
        }
    }

    /**
     * Posts nothing when no User is stored, so messages are dropped until a user exists locally.
     * Otherwise a ForegroundCheckTask picks the tap target. In the background it is
     * NotificationActivity with the raw custom JSON; in the foreground it is the intent that Utils
     * derives from the parsed JSON.
     */
    private void sendNotification(String messageBody, String customJSON) {
        final Realm realm = Realm.getDefaultInstance();
        final User user = realm.where(User.class).findFirst();
        // Only whether a User is stored is needed, so the instance is released at once.
        realm.close();
        if(user != null) {
            try {
                // Kept as a named reference because inside the anonymous task, this refers to the
                // task and not the service.
                final TWRMessagingService context = this;
                new ForegroundCheckTask() {
                    @Override
                    protected void onPostExecute(Boolean isForeground) {
                        super.onPostExecute(isForeground);
                        Intent intent = null;

                        if (!isForeground) {
                            intent = new Intent(context, NotificationActivity.class);
                            intent.putExtra("custom_json", customJSON);
                            // PendingIntent.getActivity launches outside any existing activity,
                            // which needs FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {

                            // If the JSON does not parse, or Utils gives no intent, intent stays
                            // null and no notification is posted.
                            try {
                                JSONObject custom_object = new JSONObject(customJSON);
                                intent = Utils.getNotificationIntent(context, custom_object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        if (intent != null) {
                            // FLAG_ONE_SHOT means the pending intent can be fired only once.
                            // FLAG_UPDATE_CURRENT puts this message's extras in the request code 0
                            // one, which an earlier message may have made.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                            Uri alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            // Both paths build the same notification: the app name as title, the
                            // message as text and as expandable big text, and the launcher icon as
                            // the large image. It also uses the notification sound and defaults
                            // and is cancelled on tap.
                            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                            bigTextStyle.bigText(messageBody);
                            bigTextStyle.setBigContentTitle(getResources().getString(R.string.app_name));

                            NotificationCompat.Builder noBuilder = new NotificationCompat
                                    .Builder(context, getString(R.string.channel_id))
                                    .setSmallIcon(R.drawable.ic_notification)
                                    .setLargeIcon(bm)
                                    .setTicker(messageBody)
                                    .setWhen(System.currentTimeMillis())
                                    .setContentTitle(getResources().getString(R.string.app_name))
                                    .setStyle(bigTextStyle)
                                    .setContentText(messageBody)
                                    .setAutoCancel(true)
                                    .setSound(alertSound)
                                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                    .setContentIntent(pendingIntent);

                            NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationmanager.notify(NOTIFICATION_ID, noBuilder.build());
                        }
                    }
                }.execute(this);
            } catch (Exception e) {
                // Reached when creating or starting the foreground check throws. The notification
                // is then built at once with the background target, NotificationActivity.
                e.printStackTrace();

                Intent intent = new Intent(this, NotificationActivity.class);
                intent.putExtra("custom_json", customJSON);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Uses the same request code 0 and flags as the task path, so the two paths share
                // one pending intent slot.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                Uri alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(messageBody);
                bigTextStyle.setBigContentTitle(getResources().getString(R.string.app_name));

                NotificationCompat.Builder noBuilder = new NotificationCompat
                        .Builder(this, getString(R.string.channel_id))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(bm)
                        .setTicker(messageBody)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setStyle(bigTextStyle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(alertSound)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent);

                NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationmanager.notify(NOTIFICATION_ID, noBuilder.build());
            }
        }
    }
}
