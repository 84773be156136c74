package re.touchwa.saporedimare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import re.touchwa.saporedimare.activity.AccessActivity;
import re.touchwa.saporedimare.activity.DashboardActivity;
import re.touchwa.saporedimare.activity.MainActivity;
import re.touchwa.saporedimare.activity.SplashActivity;
import re.touchwa.saporedimare.activity.deep_linking.DeepLinkingActivity;
import re.touchwa.saporedimare.activity.deep_linking.ResetPasswordActivity;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.model.Request;
import re.touchwa.saporedimare.request.TWRAsyncTask;
import re.touchwa.saporedimare.util.Utils;
import stubs.host.Host;
import stubs.server.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Set fresh before each test; the environment test reads its endpoint and counts the calls it
     * received.
     */
    private LoyaltyServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @Test
    public void newUserSeesTheIntroContentsThenTheAccessScreen() {
        // No customer is stored, so the splash is expected to open the intro (MainActivity) rather
        // than the dashboard.
        Host.launch(SplashActivity.class, new Intent());
        Activity intro = Host.next();
        assertEquals(MainActivity.class, intro.getClass());
        assertTrue(Host.texts(intro).contains("Benvenuto!"));

        intro.findViewById(R.id.continueButton).performClick();
        assertEquals(AccessActivity.class, Host.next().getClass());
    }

    @Test
    public void storedCustomerReachesTheDashboard() {
        // startAs stores the server's record for this e-mail in Realm, as a login would, then
        // launches the splash and returns the first activity it starts.
        assertEquals(DashboardActivity.class, Host.startAs("mario.rossi@example.com").getClass());
    }

    @Test
    public void deepLinksRouteByHost() {
        Activity activated = deepLink("saporedimare://AccountActivated");
        assertEquals(MainActivity.class, activated.getClass());
        // The account-activated link shows its confirmation, either on the screen or in a dialog
        // over it, since Host.texts reads both.
        assertTrue(Host.texts(activated).toString().contains(activated.getString(R.string.DIALOG_account_activated)));

        Activity reset = deepLink("saporedimare://ResetPassword?token=abc");
        assertEquals(ResetPasswordActivity.class, reset.getClass());
        // The token from the link's query reaches the reset screen as the "token" extra.
        assertEquals("abc", reset.getIntent().getStringExtra("token"));

        Activity invalid = deepLink("saporedimare://InvalidToken");
        assertTrue(Host.texts(invalid).contains(invalid.getString(R.string.ERROR_invalid_token)));

        assertEquals(MainActivity.class, deepLink("saporedimare://Home").getClass());
        // Once a customer is stored, the same Home link must lead to the dashboard instead of the
        // intro, so routing depends on stored state, not only on the host.
        Host.startAs("mario.rossi@example.com");
        assertEquals(DashboardActivity.class, deepLink("saporedimare://Home").getClass());
    }

    /**
     * Launches the link handler with a VIEW intent, as the system would for the URI, and returns
     * whichever activity it forwards to.
     */
    private Activity deepLink(String link) {
        Host.launch(DeepLinkingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        return Host.next();
    }

    @Test
    public void environmentSettingPointsEveryRequestAtTheChosenServer() {
        // Seeds a stored endpoint that differs from the server's, so the assertion below shows the
        // dialog reads the stored setting.
        Utils.setSharedValue(RuntimeEnvironment.getApplication(), "SaporeDiMare", "endpoint", "http://127.0.0.1:9");
        Activity access = Host.launch(AccessActivity.class, new Intent());
        // The test expects ten taps on the logo to open the environment dialog.
        for (int i = 0; i < 10; i++) access.findViewById(R.id.tekioLogo).performClick();
        Host.idleFor(100);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText endpoint = dialog.findViewById(R.id.endpoint);
        assertEquals("http://127.0.0.1:9", endpoint.getText().toString());
        endpoint.setText(server.endpoint());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives the positive button's handler time to store the new endpoint before the splash is
        // launched.
        Host.idleFor(50);

        Host.launch(SplashActivity.class, new Intent());
        assertEquals(MainActivity.class, Host.next().getClass());
        assertEquals(1, server.calls("EXECLOGIN").size());
    }

    @Test
    public void failedRequestsSetTheErrorAndTheServerMessage() {
        // Only its size matters: each closure call adds one entry, and the wait below ends at two.
        final List<TWRAsyncTask> done = new ArrayList<>();
        Activity activity = Host.launch(AccessActivity.class, new Intent());
        Closure closure = new Closure() {
            @Override
            public void exec(Object result) {
                done.add(null);
            }
        };
        // The test never calls execute, so it relies on construction starting the request; the
        // fourth argument is false for both tasks.
        TWRAsyncTask unknownContent = new TWRAsyncTask(activity, requests(new Request("LoyaltyApp_GetContents",
                new ArrayList<>(Arrays.asList("nope", "", "")))), closure, false);
        TWRAsyncTask unknownMethod = new TWRAsyncTask(activity, requests(new Request("LoyaltyApp_Nothing", null)), closure, false);
        // Runs the main looper until both closures have run, failing after Host's 20 s limit.
        Host.idleUntil(() -> done.size() == 2);
        assertTrue(unknownContent.mError);
        assertEquals("Contenuto non trovato", unknownContent.errorDescription);
        assertTrue(unknownMethod.mError);
        assertEquals("Metodo sconosciuto", unknownMethod.errorDescription);
    }

    private static ArrayList<Request> requests(Request request) {
        return new ArrayList<>(Arrays.asList(request));
    }

    @Test
    public void setupColoursAndKeysAreLookedUp() throws Exception {
        Utils utils = Utils.getInstance(RuntimeEnvironment.getApplication());
        // Sets the parsed setup directly, bypassing any request. The colour entry traces to
        // 0x80FF8000: alpha 0.5 gives 0x80, red 255 gives FF, green 128 gives 80 and blue 0 gives
        // 00.
        utils.setupJSON = new JSONObject("{\"Description\":\"Negozio\",\"colors\":[{\"code\":\"button\",\"red\":255,\"green\":128,\"blue\":0,\"alpha\":0.5}]}");
        assertEquals("Negozio", utils.getStringFromKeyInSetup("Description"));
        // A key that is absent gives an empty string rather than null.
        assertEquals("", utils.getStringFromKeyInSetup("Missing"));
        assertEquals(0x80FF8000, utils.getParsedColorByCode("button"));
        // No entry whose "code" is "none" gives an empty object, not null, and a colour code that
        // is not found comes out as opaque black.
        assertEquals(0, utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "none").length());
        assertEquals(0xFF000000, utils.getParsedColorByCode("none"));
    }
}
