/*
 * Stand-in for Android as the host of the app, on Robolectric: it does the host's part and no
 * more. It starts the stand-in loyalty server and points the environment setting at it, launches
 * activities (and the ones the app starts), runs the main looper while the app's requests are out,
 * and reads what the screen shows.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.google.gson.Gson;

import io.realm.Realm;
import re.touchwa.saporedimare.activity.SplashActivity;
import re.touchwa.saporedimare.model.User;
import re.touchwa.saporedimare.util.SessionManager;
import stubs.server.LoyaltyServer;

public final class Host {

    private Host() {
    }

    /**
     * A fresh install: nothing stored, no key in the keystore, no customer in session. Then starts
     * the stand-in server with fresh data and stores it as the app's endpoint.
     */
    public static LoyaltyServer server() {
        DeviceKeyStore.install();
        Realm.getDefaultInstance().deleteAll();
        SessionManager.setUser(null);
        LoyaltyServer server = LoyaltyServer.start(LoyaltyServer.DEFAULT_PORT);
        server.reset();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("SaporeDiMare", Context.MODE_PRIVATE).edit()
                .putString("endpoint", server.endpoint()).commit();
        return server;
    }

    /**
     * A customer who logged in on this device earlier (stored as the login stores them), then the
     * app's launch: the splash logs in, loads the setup and opens the screen it reaches.
     */
    public static Activity startAs(String email) {
        User user = new Gson().fromJson(LoyaltyServer.get().customerByEmail(email), User.class);
        Realm.getDefaultInstance().copyToRealm(user);
        launch(SplashActivity.class, new Intent());
        return next();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for the given time (replies arriving meanwhile are delivered). */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Creates, starts and resumes an activity with its intent, as the system does. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the app starts (waiting for it), launched. */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        final Intent[] started = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // System screens (e.g. the permission request) are not the app's: the host skips them.
                return started[0] != null && (started[0].getComponent() != null
                        || started[0].resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()) != null);
            }
        });
        return launchStarted(started[0]);
    }

    /** Launches an intent the app started: its component, or the one the manifest resolves. */
    @SuppressWarnings("unchecked")
    public static Activity launchStarted(Intent intent) {
        try {
            Context context = RuntimeEnvironment.getApplication();
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : intent.resolveActivity(context.getPackageManager()).getClassName();
            return launch((Class<? extends Activity>) Class.forName(name), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The visible texts of the activity and of the dialog showing over it. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && activityOf(dialog.getContext()) == activity) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static Context activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
