/*
 * The app's start on this machine: Android's part done by Robolectric. It starts the stand-in
 * loyalty server, points the environment setting at it, launches the manifest's launcher activity,
 * follows the screens the app opens by itself and prints the one it reaches with its texts.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs.host;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("Server: " + Host.server().endpoint());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Host.launchStarted(launcher);
        Intent started;
        do {
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            Host.idleFor(3000);
            started = shadowOf(screen).getNextStartedActivity();
            if (started != null) screen = Host.launchStarted(started);
        } while (started != null);
        System.out.println("Reached: " + screen.getClass().getName());
        for (String text : Host.texts(screen)) System.out.println("  " + text);
    }
}
