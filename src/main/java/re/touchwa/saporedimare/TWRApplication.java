package re.touchwa.saporedimare;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

/**
 * Holds the Realm instance, the Google API client and the fonts the setup asks for.
 */
public class TWRApplication extends Application {
    public static Realm realm;
    private static List<String> mFonts;
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        realm = Realm.getDefaultInstance();
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.channel_id),
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    public GoogleApiClient getmGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * The setup's fonts replace the default ones for every text drawn from now on.
     */
    public void overrideCalligraphy(String[] fonts) {
        mFonts = Arrays.asList(fonts);
    }

    /**
     * The first of the fonts (else of the app's fonts) found in assets/fonts, or null.
     */
    public static Typeface getTypeface(Context context, List<String> fonts) {
        for (List<String> names : Arrays.asList(fonts, mFonts)) {
            for (int i = 0; names != null && i < names.size(); i++) {
                try {
                    return Typeface.createFromAsset(context.getAssets(), "fonts/" + names.get(i));
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }
}
