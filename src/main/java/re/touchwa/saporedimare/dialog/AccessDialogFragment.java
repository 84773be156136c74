/*
 * Login dialog for AccessFragment. onCreateDialog builds a non-cancelable window slightly narrower
 * than the screen from dialog_access and routes its four buttons to onClick. Login hands the typed
 * e-mail and password to the parent fragment. Recovery closes the dialog and opens the parent's
 * recovery dialog, and resend starts a request with this dialog as its callback. setmContext,
 * setParentActivity and setParentFragment must all be called before it is shown, since those
 * fields are read as soon as it is built or clicked.
 */
package re.touchwa.saporedimare.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.common.events.MessageEvent;
import re.touchwa.saporedimare.fragment.AccessFragment;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.model.Request;
import re.touchwa.saporedimare.request.TWRAsyncTask;
import re.touchwa.saporedimare.util.Utils;

/**
 * E-mail and password for the parent AccessFragment's login. It stays open after a failed login so
 * the user can retry, recover the password or have the activation mail sent again to the typed
 * e-mail. The three setters must be called before it is shown.
 */
public class AccessDialogFragment extends DialogFragment implements View.OnClickListener, Closure {

    Dialog dialog;
    private Context mContext;
    private FragmentActivity parentActivity;
    private AccessFragment parentFragment;

    EditText email;
    EditText password;
    TWRAsyncTask asyncTask;

    public void setmContext(Context context) {
        this.mContext = context;
    }

    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setParentFragment(AccessFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Uses mContext and parentActivity straight away, so both setters must have run before the
     * dialog is shown.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Utils utils = Utils.getInstance(mContext);

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_access);
        dialog.setTitle(null);
        // Not cancelable: back and taps outside do nothing, and only the close and recovery
        // buttons dismiss it.
        dialog.setCancelable(false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // 140 raw pixels narrower than the display, not density-independent, so a 1080 px wide
        // screen gives 940 px.
        int width = displayMetrics.widthPixels - 140;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Starts from the window's current attributes so only width, height and margins change.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.horizontalMargin = 0.0f;
        layoutParams.verticalMargin = 0.0f;
        window.setAttributes(layoutParams);

        email = (EditText) dialog.findViewById(R.id.email);
        password = (EditText) dialog.findViewById(R.id.password);
        TextView closeButton = (TextView) dialog.findViewById(R.id.closeButton);
        TextView loginButton = (TextView) dialog.findViewById(R.id.loginButton);
        TextView passwordRecovery = (TextView) dialog.findViewById(R.id.passwordRecovery);
        TextView resendActivation = (TextView) dialog.findViewById(R.id.resendActivation);

        // Both buttons take the setup's background colour for their text.
        closeButton.setTextColor(utils.getParsedColorByCode("background"));
        loginButton.setTextColor(utils.getParsedColorByCode("background"));

        closeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        passwordRecovery.setOnClickListener(this);
        resendActivation.setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeButton:
                dialog.dismiss();
                break;
            case R.id.loginButton:
                // The dialog stays open, so after a failed login the user can correct the fields
                // and try again.
                parentFragment.loginInterface(email.getText().toString(), password.getText().toString());
                break;
            case R.id.passwordRecovery:
                // Dismissed first so the recovery dialog does not open on top of this one.
                dialog.dismiss();
                parentFragment.showPasswordRecoveryDialog();
                break;
            case R.id.resendActivation:
                ArrayList<Request> requests = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                // The only request value is the e-mail as typed, sent without any check.
                values.add(email.getText().toString());
                requests.add(new Request("LoyaltyApp_ResendActivationMail", values));
                // The task is kept in a field because exec reads its error state when it calls
                // back with this dialog as the Closure.
                asyncTask = new TWRAsyncTask(parentActivity, requests, this);
                break;
        }
    }

    /**
     * The outcome reaches the screen as the MessageEvent TWRResendActivationMail posts; a reply
     * that never reached it posts the request's error here.
     */
    @Override
    public void exec(Object finalValue) {
        // The error is posted as type 0, so the screen shows it as an untitled information and not
        // as an error.
        if (asyncTask.mError) EventBus.getDefault().post(new MessageEvent(0, asyncTask.errorDescription, ""));
    }
}
