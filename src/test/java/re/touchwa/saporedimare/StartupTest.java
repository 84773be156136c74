package re.touchwa.saporedimare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import re.touchwa.saporedimare.activity.DashboardActivity;
import re.touchwa.saporedimare.activity.SplashActivity;
import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void splashLaunchesWithItsLayout() {
        Host.server();
        Activity splash = Host.launch(SplashActivity.class, new Intent());
        assertNotNull(splash.findViewById(R.id.detail_container));
        assertEquals(SplashActivity.class, splash.getClass());
    }

    @Test
    public void storedCustomerReachesTheDashboard() {
        Host.server();
        assertEquals(DashboardActivity.class, Host.startAs("mario.rossi@example.com").getClass());
    }
}
