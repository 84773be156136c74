/*
 * Dialog for editing the endpoint, setup name and environment. It opens showing the host
 * TWRMainActivity's current values. Save trims the three fields and writes them to
 * TWRMainActivity.PREFS; Close discards the edits.
 */
package re.touchwa.saporedimare.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.util.Utils;

/**
 * The hidden environment setting: the server endpoint, the setup name and the environment every
 * request then uses.
 */
public class EnvironmentDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a TWRMainActivity, since the current values come from its getters.
        final TWRMainActivity activity = (TWRMainActivity) getActivity();
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_environment, null);
        final EditText endpoint = view.findViewById(R.id.endpoint);
        final EditText setup = view.findViewById(R.id.setup);
        final EditText environment = view.findViewById(R.id.environment);
        endpoint.setText(activity.getEndpoint());
        setup.setText(activity.getSetup());
        // Pre-filled with the effective values, so an unset setup or environment shows its default
        // and not a blank field.
        environment.setText(activity.getEnvironment());

        return new AlertDialog.Builder(activity)
                .setTitle(R.string.ENVIRONMENT_title)
                .setView(view)
                .setNegativeButton(R.string.close_button_text, null)
                .setPositiveButton(R.string.ENVIRONMENT_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Context context = activity.getApplicationContext();
                        // Saved values are trimmed; saving an empty setup or environment makes the
                        // getters fall back to their defaults again, and nothing here reloads the
                        // current screen.
                        Utils.setSharedValue(context, TWRMainActivity.PREFS, "endpoint", endpoint.getText().toString().trim());
                        Utils.setSharedValue(context, TWRMainActivity.PREFS, "setup", setup.getText().toString().trim());
                        Utils.setSharedValue(context, TWRMainActivity.PREFS, "environment", environment.getText().toString().trim());
                    }
                })
                .create();
    }
}
