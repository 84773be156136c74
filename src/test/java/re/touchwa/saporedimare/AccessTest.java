/*
 * Drives the app's access flows under Robolectric against a local loyalty server stub: login,
 * server and network errors, resending the activation mail, the registration choices, password
 * recovery by mail and by SMS, and reset links. Every test starts the stub with Host.server()
 * before touching the UI. Most tests then reach the access screen through accessScreen(), open its
 * dialog fragments by tag, fill their fields and tap their buttons. Results are checked in three
 * places: the texts a screen shows, the next activity or started Intent, and the calls and data
 * the stub recorded.
 */
package re.touchwa.saporedimare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import re.touchwa.saporedimare.activity.DashboardActivity;
import re.touchwa.saporedimare.activity.MainActivity;
import re.touchwa.saporedimare.activity.SplashActivity;
import re.touchwa.saporedimare.activity.deep_linking.DeepLinkingActivity;
import re.touchwa.saporedimare.activity.extra.PdfViewerActivity;
import re.touchwa.saporedimare.activity.registration.NewAccountActivity;
import re.touchwa.saporedimare.customclass.TWRSegmentedTab;
import re.touchwa.saporedimare.model.User;
import re.touchwa.saporedimare.util.SessionManager;
import re.touchwa.saporedimare.util.Utils;
import stubs.host.Host;
import stubs.server.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
public class AccessTest {

    /**
     * Email of the stub customer whose stored password the tests expect to be Segreta1 until a
     * reset or SMS recovery replaces it.
     */
    private static final String MARIO = "mario.rossi@example.com";

    /** A new user's way in: the splash, the intro's continue, the access screen. */
    private static Activity accessScreen() {
        // Each Host.next() yields the activity opened by the step before it: the splash leads to
        // the intro screen, and that screen's continue button leads to the access screen.
        Host.launch(SplashActivity.class, new Intent());
        Host.next().findViewById(R.id.continueButton).performClick();
        return Host.next();
    }

    /**
     * The dialog fragment may not be in the fragment manager yet when the tap returns, so the
     * lookup waits for the tag before taking the fragment's dialog.
     */
    private static Dialog dialog(final Activity a, final String tag) {
        Host.idleUntil(() -> a.getFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * The cast requires that the id names an EditText inside this dialog; a wrong id fails the
     * test with a ClassCastException or NullPointerException.
     */
    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /**
     * The match is List.contains on the screen's texts, so the whole text must equal the string; a
     * substring does not count.
     */
    private static void shows(final Activity a, final String text) {
        Host.idleUntil(() -> Host.texts(a).contains(text));
    }

    /**
     * Returns the ACCESS dialog itself so callers can still reach its other buttons, such as
     * resend activation, after the login reply.
     */
    private static Dialog login(Activity access, String email, String password) {
        access.findViewById(R.id.accessButton).performClick();
        Dialog d = dialog(access, "ACCESS");
        type(d, R.id.email, email);
        type(d, R.id.password, password);
        d.findViewById(R.id.loginButton).performClick();
        return d;
    }

    /** The next screen of the app that opens (not the system's permission request), letting time pass for the delayed ones. */
    private static Intent started() {
        // A one-element array lets the lambda hand the Intent out, since a lambda can only capture
        // effectively final locals.
        final Intent[] next = new Intent[1];
        Host.idleUntil(() -> {
            // Each round moves the main looper on by 100 ms so that delayed starts fire. Intents
            // without a component, such as the system permission request, are taken off the queue
            // and skipped.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        });
        return next[0];
    }

    /**
     * The REGISTER dialog's exist choice leads to the EXISTS dialog. Name and surname are filled
     * but nothing is sent, so the caller still picks the tab and the code or mail field.
     */
    private static Dialog existingClient(Activity access, String name, String surname) {
        access.findViewById(R.id.registerButton).performClick();
        dialog(access, "REGISTER").findViewById(R.id.existButton).performClick();
        Dialog d = dialog(access, "EXISTS");
        type(d, R.id.labelName, name);
        type(d, R.id.labelSurname, surname);
        return d;
    }

    @Test
    public void privacyLinkShowsThePdf() {
        Host.server();
        accessScreen().findViewById(R.id.privacy).performClick();
        final Activity pdf = Host.next();
        assertEquals(PdfViewerActivity.class, pdf.getClass());
        // The test passes only once the PDF view reports at least one page, so the document was
        // actually loaded, not just the activity opened.
        Host.idleUntil(() -> ((PDFView) pdf.findViewById(R.id.pdfView)).getPageCount() > 0);
    }

    @Test
    public void loginOpensTheDashboardAndRegistersTheToken() {
        final LoyaltyServer server = Host.server();
        Activity access = accessScreen();
        // The token the push service gave the device.
        Utils.setSharedValue(access, "SHARED_APP", "SHARED_TOKEN", "device-token-1");
        login(access, MARIO, "Segreta1");
        // Host.next() must already be the dashboard, so a successful login navigates without any
        // further step.
        assertEquals(DashboardActivity.class, Host.next().getClass());
        // The session user's token and the stored Realm user both come from the stub's login
        // reply.
        assertEquals("cust-mario-rossi-0001", SessionManager.getUser().getmToken());
        assertEquals(MARIO, TWRApplication.realm.where(User.class).findFirst().getEmail());
        // The device token reaches the server after the login on its own, so the test waits until
        // the stub's record has the field instead of asserting at once.
        Host.idleUntil(() -> server.customerByEmail(MARIO).has("notificationToken"));
        assertEquals("device-token-1", server.customerByEmail(MARIO).get("notificationToken").getAsString());
        // The password is kept for the next launch's login, never in clear text.
        assertFalse(Utils.getStringFromShared(access, "SETUP_USER", "USER_PASSWORD").contains("Segreta1"));
        // Relaunching the splash triggers the automatic login from the saved credentials. It is
        // the second EXECLOGIN call; the first was the manual login above.
        Host.launch(SplashActivity.class, new Intent());
        Host.idleUntil(() -> server.calls("EXECLOGIN").size() == 2);
        // The params are, in this order, the email, the password restored in clear from its saved
        // form, and the environment flag PROD.
        assertEquals("[\"" + MARIO + "\",\"Segreta1\",\"PROD\"]", server.calls("EXECLOGIN").get(1).get("params").toString());
    }

    @Test
    public void wrongPasswordShowsTheServerError() {
        Host.server();
        Activity access = accessScreen();
        login(access, MARIO, "Sbagliata1");
        // The text is the stub's own error message, shown as sent, not a string from the app's
        // resources.
        shows(access, "E-mail o password non corretti.");
    }

    @Test
    public void unreachableServerAtLoginShowsTheGenericError() throws Exception {
        Host.server();
        Activity access = accessScreen();
        // The server goes away: a port on this machine that nothing listens on.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // commit() writes the endpoint synchronously, so the login below already sends its request
        // to the dead port.
        access.getSharedPreferences("SaporeDiMare", Context.MODE_PRIVATE).edit().putString("endpoint", "http://127.0.0.1:" + closed.getLocalPort()).commit();
        login(access, MARIO, "Segreta1");
        // A refused connection shows the app's generic error string, unlike the server-error case,
        // which shows the server's text.
        shows(access, access.getString(R.string.errorMainContent));
    }

    @Test
    public void notActivatedAccountGetsTheActivationMailAgain() {
        LoyaltyServer server = Host.server();
        Activity access = accessScreen();
        // This stub account exists but is not activated, so the login is answered with the
        // activation error.
        Dialog d = login(access, "anna.bianchi@example.com", "Segreta2");
        shows(access, "Il tuo account non è ancora attivo: apri il link della mail di attivazione o chiedine un nuovo invio.");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After the error dialog's positive button is tapped, the ACCESS dialog returned by login
        // still offers the resend-activation button.
        d.findViewById(R.id.resendActivation).performClick();
        shows(access, access.getString(R.string.ACCESS_ERROR_show_all_ok));
        // The stub keeps sent mails under mails in its data; the first entry's recipient shows the
        // resend went to this account.
        assertEquals("anna.bianchi@example.com", server.data().getAsJsonArray("mails").get(0).getAsJsonObject().get("to").getAsString());
    }

    @Test
    public void newAccountOpensTheRegistrationForm() {
        Host.server();
        Activity access = accessScreen();
        access.findViewById(R.id.registerButton).performClick();
        dialog(access, "REGISTER").findViewById(R.id.newAccountButton).performClick();
        // The form is checked as the started Intent rather than as a running activity, along with
        // its action extra set to register.
        Intent form = started();
        assertEquals(NewAccountActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("register", form.getStringExtra("action"));
    }

    @Test
    public void existingClientByMailOpensTheFormWithTheirRecord() throws Exception {
        Host.server();
        Activity access = accessScreen();
        Dialog d = existingClient(access, "Luca", "Verdi");
        ((TWRSegmentedTab) d.findViewById(R.id.segmentedTab)).getTabAt(1).select();
        // Selecting tab 1 of the segmented control switches the custom field to email input, so
        // the same field takes either a card code or an address.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ((EditText) d.findViewById(R.id.labelCustom)).getInputType());
        type(d, R.id.labelCustom, "luca.verdi@example.com");
        d.findViewById(R.id.verifyButton).performClick();
        // A match opens the registration form and saves the customer record found as a JSON string
        // in the SaporeDiMare preferences under record.
        Intent form = started();
        assertEquals(NewAccountActivity.class.getName(), form.getComponent().getClassName());
        String record = access.getSharedPreferences("SaporeDiMare", Context.MODE_PRIVATE).getString("record", "");
        // The record's CardCode is the card number the stub holds for this customer, found through
        // the mail alone.
        assertEquals("0412345678925", new JSONObject(record).getString("CardCode"));
    }

    @Test
    public void unknownExistingClientIsRefused() {
        Host.server();
        Activity access = accessScreen();
        Dialog d = existingClient(access, "Paolo", "Gialli");
        // No tab is selected here, so the custom field keeps its initial tab and takes a card code
        // the stub does not know.
        type(d, R.id.labelCustom, "0412345678999");
        d.findViewById(R.id.verifyButton).performClick();
        shows(access, "Non abbiamo trovato nessun cliente con questi dati. Controlla il codice della carta o l'indirizzo e-mail.");
    }

    /** The recovery dialog's form on the given tab, filled in and sent. */
    private static Activity recovery(int tab, int field, String text) {
        // Callers use tab 0 with the telephone field for SMS recovery and tab 1 with the email
        // field for mail recovery.
        Activity access = accessScreen();
        access.findViewById(R.id.accessButton).performClick();
        dialog(access, "ACCESS").findViewById(R.id.passwordRecovery).performClick();
        Dialog d = dialog(access, "RECOVERY");
        ((TWRSegmentedTab) d.findViewById(R.id.segmentedTab)).getTabAt(tab).select();
        type(d, field, text);
        d.findViewById(R.id.recoveryButton).performClick();
        return access;
    }

    @Test
    public void passwordRecoveryByMailShowsTheInfo() {
        LoyaltyServer server = Host.server();
        Activity access = recovery(1, R.id.email, MARIO);
        shows(access, access.getString(R.string.recovery_email_request));
        // The stored mail has type passwordReset, which shows the request reached the server and
        // not only the UI.
        JsonObject mail = server.data().getAsJsonArray("mails").get(0).getAsJsonObject();
        assertEquals("passwordReset", mail.get("type").getAsString());
    }

    @Test
    public void passwordRecoveryForAnUnknownMailShowsTheServerError() {
        Host.server();
        shows(recovery(1, R.id.email, "nessuno@example.com"), "Nessun account con questo indirizzo e-mail.");
    }

    /** The SMS form with the phone given, then the new password asked once the number is verified. */
    private static Activity smsRecovery(LoyaltyServer server, String phone) {
        // The setup flag is written into the stub data before recovery() opens any screen; with
        // it, sending the phone number leads to the NEW_PASSWORD dialog.
        server.data().getAsJsonObject("setup").addProperty("CheckMobileNumberViaDigits", "1");
        Activity access = recovery(0, R.id.telephone, phone);
        Dialog d = dialog(access, "NEW_PASSWORD");
        type(d, R.id.newPassword, "Nuova123");
        d.findViewById(R.id.recoveryButton).performClick();
        return access;
    }

    @Test
    public void smsRecoverySetsTheNewPassword() {
        Activity access = smsRecovery(Host.server(), "+393331234567");
        shows(access, access.getString(R.string.recovery_sms_request));
        // A login with the new password proves that the stub stored it.
        login(access, MARIO, "Nuova123");
        assertEquals(DashboardActivity.class, Host.next().getClass());
    }

    @Test
    public void smsRecoveryForAnUnknownNumberShowsTheError() {
        LoyaltyServer server = Host.server();
        Activity access = smsRecovery(server, "+390000000000");
        shows(access, access.getString(R.string.errorMainContent));
        // An unknown number leaves the stored password as it was.
        assertEquals("Segreta1", server.customerByEmail(MARIO).get("password").getAsString());
    }

    private static Activity resetLink(String token, String password) {
        // A VIEW intent with the app's scheme and the ResetPassword host carries the token as a
        // query parameter. The deep-link activity forwards it to the reset screen that Host.next()
        // returns.
        Host.launch(DeepLinkingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("saporedimare://ResetPassword?token=" + token)));
        Activity reset = Host.next();
        ((EditText) reset.findViewById(R.id.newPassword)).setText(password);
        ((EditText) reset.findViewById(R.id.passwordConfirmation)).setText(password);
        reset.findViewById(R.id.sendButton).performClick();
        return reset;
    }

    @Test
    public void resetLinkSetsTheNewPassword() {
        LoyaltyServer server = Host.server();
        resetLink("reset-mario-0001", "Nuova123");
        // A successful reset moves on to the main activity, which shows the done message.
        Activity main = Host.next();
        assertEquals(MainActivity.class, main.getClass());
        shows(main, main.getString(R.string.RESET_password_done));
        assertEquals("Nuova123", server.customerByEmail(MARIO).get("password").getAsString());
    }

    @Test
    public void resetLinkNoLongerValidShowsTheServerError() {
        LoyaltyServer server = Host.server();
        // An invalid token keeps the user on the reset screen with the server's message, and the
        // stored password is unchanged.
        shows(resetLink("scaduto", "Nuova123"), "Il link per reimpostare la password non è più valido.");
        assertEquals("Segreta1", server.customerByEmail(MARIO).get("password").getAsString());
    }
}
