/*
 * Drives registration and profile editing through the dynamic enrollment form against the stub
 * server. openNewAccount walks from the splash screen through the access screen's register dialog
 * to the form, then waits until its rows are built. Rows are found by the EnrollmentData.Property
 * tag on each row; field, label and choose all go through row, which returns null until the row
 * exists. The tests check what the server's recorded calls received, and the toasts or error texts
 * the form shows.
 */
package re.touchwa.saporedimare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.Callable;

import re.touchwa.saporedimare.activity.AccessActivity;
import re.touchwa.saporedimare.activity.DashboardActivity;
import re.touchwa.saporedimare.activity.SplashActivity;
import re.touchwa.saporedimare.activity.main.CustomerProfileActivity;
import re.touchwa.saporedimare.activity.registration.NewAccountActivity;
import re.touchwa.saporedimare.model.EnrollmentData;
import stubs.host.Host;
import stubs.server.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest {

    @Test
    public void newAccountIsRegisteredAndThenLogsIn() {
        LoyaltyServer server = Host.server();
        final Activity form = openNewAccount();
        fill(form, "giulia.verdi@example.com");
        choose(form, "Address.StateProvince", "Napoli (NA)");
        choose(form, "FavoriteStore", "Sapore di Mare Salerno");
        submit(form);
        assertEquals("Registrazione completata: ora puoi accedere con la tua e-mail e la password.", ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.calls("LoyaltyApp_CustomerEnrollment").get(0).getAsJsonObject("body");
        // The list shows "Napoli (NA)", but the server receives the code "NA"; likewise the chosen
        // store is sent as "SA01".
        assertEquals("NA", sent.get("Address.StateProvince").getAsString());
        assertEquals("SA01", sent.get("FavoriteStore").getAsString());
        // The picker's 17, 4, 1990 is sent as an ISO timestamp beginning 1990-05-17, because the
        // month given to the picker counts from zero.
        assertTrue(sent.get("BirthDate").getAsString().startsWith("1990-05-17T"));
        // The new account must be able to sign in and reach the dashboard.
        assertEquals(DashboardActivity.class, Host.startAs("giulia.verdi@example.com").getClass());
    }

    @Test
    public void profileIsShownPrefilledAndSaved() {
        Host.server();
        Host.startAs("mario.rossi@example.com");
        final Activity profile = Host.launch(CustomerProfileActivity.class, new Intent());
        Host.idleUntil(shows(profile, "Mario Rossi"));
        profile.findViewById(R.id.editButton).performClick();
        final Activity form = Host.next();
        // The province label is filled only after the provinces load, so the test waits for the
        // name to replace the code.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(form, "Address.StateProvince") != null && label(form, "Address.StateProvince").equals("Napoli");
            }
        });
        assertEquals("Mario", field(form, "Name").getText().toString());
        // The stored birth date is shown as day/month/year.
        assertEquals("14/05/1980", label(form, "BirthDate"));
        assertEquals("Sapore di Mare Napoli Chiaia", label(form, "FavoriteStore"));
        field(form, "MobilePhone").setText("+393470000001");
        submit(form);
        assertEquals("Profilo aggiornato.", ShadowToast.getTextOfLatestToast());
        // A fresh profile screen must show the phone number that was just saved.
        Host.idleUntil(shows(Host.launch(CustomerProfileActivity.class, new Intent()), "E-mail: mario.rossi@example.com\nCellulare: +393470000001\nCarta: 0412345678901"));
    }

    @Test
    public void emptyMandatoryFieldBlocksTheSubmit() {
        LoyaltyServer server = Host.server();
        Activity form = openNewAccount();
        form.findViewById(R.id.submitButton).performClick();
        Host.idleFor(200);
        assertTrue(Host.texts(form).contains("Compila tutti i campi obbligatori."));
        // With required fields empty the form stops before any validation request reaches the
        // server.
        assertTrue(server.calls("LoyaltyApp_ValidateEnrollment").isEmpty());
    }

    @Test
    public void validationFailureShowsItsDetailLines() {
        LoyaltyServer server = Host.server();
        final Activity form = openNewAccount();
        fill(form, "mario.rossi@example.com");
        form.findViewById(R.id.submitButton).performClick();
        // The server's validation errors are shown one per line as "property: message", each line
        // ending in a newline.
        Host.idleUntil(shows(form, "Address.StateProvince: campo obbligatorio\neMailAddress: indirizzo già registrato\n"));
        // A failed validation must keep the enrollment request from being sent.
        assertTrue(server.calls("LoyaltyApp_CustomerEnrollment").isEmpty());
    }

    @Test
    public void provincesNeedACountry() {
        LoyaltyServer server = Host.server();
        server.data().getAsJsonObject("setup").remove("DefaultCountry");
        Activity form = openNewAccount();
        // With no country known, tapping the province row only sets an error on its label and asks
        // the server for nothing.
        row(form, "Address.StateProvince").findViewById(R.id.label).performClick();
        assertEquals("Nessuna voce selezionata", ((TextView) row(form, "Address.StateProvince").findViewById(R.id.label)).getError().toString());
        assertTrue(server.calls("LoyaltyApp_GetStateprovince").isEmpty());
        // The country list shows display names, so the item is built from the locale the same way;
        // its text depends on the default locale.
        choose(form, "Address.Country", new Locale("", "IT").getDisplayCountry());
        choose(form, "Address.StateProvince", "Roma (RM)");
        // Provinces are requested with the chosen country's code as the first parameter.
        assertEquals("IT", server.calls("LoyaltyApp_GetStateprovince").get(0).getAsJsonArray("params").get(0).getAsString());
        assertEquals("Roma (RM)", label(form, "Address.StateProvince"));
    }

    @Test
    public void changingTheCountryDropsTheProvince() {
        Host.server();
        final Activity form = openNewAccount();
        fill(form, "giulia.verdi@example.com");
        choose(form, "Address.StateProvince", "Napoli (NA)");
        choose(form, "Address.Country", new Locale("", "FR").getDisplayCountry());
        // Choosing another country clears the province that had been picked.
        assertEquals("", label(form, "Address.StateProvince"));
        form.findViewById(R.id.submitButton).performClick();
        // The now empty province is reported as required by the server's validation.
        Host.idleUntil(shows(form, "Address.StateProvince: campo obbligatorio\n"));
    }

    /** A new user's launch, the access screen's register button, then "new account". */
    private static Activity openNewAccount() {
        Host.launch(SplashActivity.class, new Intent());
        // Host.next() takes the activity the splash screen starts; the access screen is then
        // launched directly.
        Host.next();
        Activity access = Host.launch(AccessActivity.class, new Intent());
        access.findViewById(R.id.registerButton).performClick();
        // A short idle lets the register dialog fragment attach before it is looked up by its
        // "REGISTER" tag.
        Host.idleFor(50);
        DialogFragment dialog = (DialogFragment) access.getFragmentManager().findFragmentByTag("REGISTER");
        dialog.getDialog().findViewById(R.id.newAccountButton).performClick();
        final Activity form = Host.next();
        assertEquals(NewAccountActivity.class, form.getClass());
        // The rows are built asynchronously; the wait ends once the "Privacy" row exists.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(form, "Privacy") != null;
            }
        });
        return form;
    }

    /** Every field the form itself requires, and the birth date through the picker. */
    private static void fill(Activity form, String email) {
        field(form, "Name").setText("Giulia");
        field(form, "Surname").setText("Verdi");
        field(form, "eMailAddress").setText(email);
        field(form, "Address.City").setText("Napoli");
        field(form, "Address.ZipCode").setText("80121");
        field(form, "Password").setText("Segreta9");
        field(form, "PasswordConfirmation").setText("Segreta9");
        row(form, "BirthDate").findViewById(R.id.label).performClick();
        Host.idleFor(50);
        // The date picker is taken to be the first fragment of the support fragment manager.
        com.rey.material.app.DialogFragment picker = (com.rey.material.app.DialogFragment) ((NewAccountActivity) form).getSupportFragmentManager().getFragments().get(0);
        ((DatePickerDialog) picker.getDialog()).date(17, 4, 1990);
        picker.getDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        assertEquals("17/05/1990", label(form, "BirthDate"));
    }

    /** Taps a list row and picks item in the list the row opens. */
    private static void choose(Activity form, String name, final String item) {
        row(form, name).findViewById(R.id.label).performClick();
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list dialog may appear before its items load, so the wait needs both the
                // dialog and its items.
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null;
            }
        });
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The item must match a list entry exactly; indexOf gives -1 otherwise.
        dialog.setSelectedIndex(dialog.getItems().indexOf(item));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Sends the form and waits until it closes. */
    private static void submit(final Activity form) {
        form.findViewById(R.id.submitButton).performClick();
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The form finishes only when its request succeeds, so a failed submit makes this
                // wait time out.
                return form.isFinishing();
            }
        });
    }

    private static Callable<Boolean> shows(final Activity activity, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.texts(activity).contains(text);
            }
        };
    }

    /** The form's row for the property name, null while it is not built. */
    private static View row(Activity form, String name) {
        ViewGroup sections = form.findViewById(R.id.formContainer);
        for (int i = 0; i < sections.getChildCount(); i++) {
            ViewGroup rows = sections.getChildAt(i).findViewById(R.id.sectionContainer);
            for (int j = 0; j < rows.getChildCount(); j++) {
                // Rows are matched by their property name, not by their visible text.
                if (((EnrollmentData.Property) rows.getChildAt(j).getTag()).name.equals(name)) return rows.getChildAt(j);
            }
        }
        return null;
    }

    private static EditText field(Activity form, String name) {
        return row(form, name).findViewById(R.id.editText);
    }

    private static String label(Activity form, String name) {
        return ((TextView) row(form, name).findViewById(R.id.label)).getText().toString();
    }
}
