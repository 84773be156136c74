/*
 * Runs the login screen of a loyalty app. It inflates the access layout, wires the register,
 * access, logo and privacy controls, and opens dialog fragments that are handed this fragment so
 * they can call back into its public methods. Each server operation (login, password reset,
 * enrollment check, customer lookup) builds a Request list and passes it to a new TWRAsyncTask
 * with this fragment as the Closure. exec then branches on asyncTask.requestType. Because
 * asyncTask is a single field, exec always reads the task created last. Successful results go up
 * to the host activity through Callbacks, which onAttach requires the activity to implement.
 */
package re.touchwa.saporedimare.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.activity.extra.PdfViewerActivity;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.common.TWRMainFragment;
import re.touchwa.saporedimare.customclass.TWRTextView;
import re.touchwa.saporedimare.dialog.AccessDialogFragment;
import re.touchwa.saporedimare.dialog.EnvironmentDialogFragment;
import re.touchwa.saporedimare.dialog.NewPasswordDialog;
import re.touchwa.saporedimare.dialog.PasswordRecoveryDialog;
import re.touchwa.saporedimare.dialog.RegisterDialogFragment;
import re.touchwa.saporedimare.dialog.UserAlreadyExistsDialogFragment;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.model.Request;
import re.touchwa.saporedimare.request.TWRAsyncTask;
import re.touchwa.saporedimare.request.TWRCustomerRegisterToken;
import re.touchwa.saporedimare.util.SessionManager;
import re.touchwa.saporedimare.util.TWRLog;
import re.touchwa.saporedimare.util.Utils;
import stubs.phone.PhoneSignIn;

public class AccessFragment extends TWRMainFragment implements View.OnClickListener, Closure {
    /**
     * Body last passed to checkExistingCustomer. exec reads its "key" entry and the value stored
     * under that key to pick the follow-up lookup after the enrollment check.
     */
    JSONObject mBody = new JSONObject();
    Context mContext;
    Utils utils;
    TWRAsyncTask asyncTask;
    /**
     * Number of logo taps in the current window. It is reset to zero on the tenth tap or when the
     * ten-second runnable fires.
     */
    private int mCounter = 0;
    private Runnable mRunnable = null;
    /**
     * A non-null mHandler means a ten-second reset window is pending. Null means the next logo tap
     * starts a new window.
     */
    private Handler mHandler = null;
    boolean checkMobileNumberViaDigits = false;
    /**
     * Holds the id delivered by PhoneSignIn's verified callback. startSMSRecovery sends it
     * together with newPassword, so both must be set before that call.
     */
    public String twitterId = "";
    public String newPassword = "";

    /**
     * Contract the host activity must fulfil. registerNewAccount runs from registerInterface and
     * when a customer lookup returns a String. performLogin runs after a login result of true.
     */
    public interface Callbacks {
        void registerNewAccount();
        void performLogin();
    }

    /**
     * Shared no-op implementation. It is installed before attach and after detach, so callback
     * calls made while no activity is attached do nothing.
     */
    private static Callbacks sCallbacks = new Callbacks() {

        @Override
        public void performLogin() {
        }

        @Override
        public void registerNewAccount() {
        }
    };

    private Callbacks mCallbacks = sCallbacks;

    /**
     * Most recently created dialog. Each opener replaces it, so only the last one shown stays
     * reachable from here.
     */
    DialogFragment dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup JSON is loaded only when it is still empty, so the getStringFromKeyInSetup calls
        // in onCreateView and later have data to read.
        mContext = getActivity();
        utils = Utils.getInstance(mContext);
        if (utils.setupJSON.length() == 0)
            utils.initJSONSetup();
        checkMobileNumberViaDigits = utils.checkMobileNumberViaDigits();

        // Retaining the instance keeps asyncTask, mBody, the tap counter and twitterId across
        // configuration changes. onAttach then points mCallbacks at the new activity.
        setRetainInstance(true);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Implement Fragment's callbacks
        if (!(activity instanceof Callbacks))
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Swaps back to the no-op callbacks so late async results cannot reach a detached
        // activity.
        mCallbacks = sCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_access, container, false);

        ImageView logo = (ImageView)view.findViewById(R.id.tekioLogo);
        logo.setOnClickListener(this);

        TWRTextView registrationLabel= (TWRTextView)view.findViewById(R.id.registrationLabel);
        registrationLabel.setText(utils.getStringFromKeyInSetup("LoginRegisterMessage"));

        // The logo image comes from the setup attachment whose code is the ATTACHMENT_login_logo
        // string resource.
        setImageFromCacheOrLoad(logo, utils.getAttachmentByCode(getResources().getString(R.string.ATTACHMENT_login_logo), getActivity()));

        CardView registerButton = (CardView)view.findViewById(R.id.registerButton);
        TextView accessButton = (TextView)view.findViewById(R.id.accessButton);

        registerButton.setOnClickListener(this);
        accessButton.setOnClickListener(this);

        TextView privacy = (TextView) view.findViewById(R.id.privacy);
        privacy.setPaintFlags(privacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPdf();
            }
        });
        privacy.setText(utils.getStringFromKeyInSetup("ViewPrivacyLabel", getString(R.string.privacy_policy)));

        utils.setButtonBackgroundColor(registerButton,"button","buttonText");
        // The access button gets the extra arguments 4 and "textColor", so it is styled
        // differently from the register card, which uses only the button colors.
        utils.setButtonBackgroundColor(accessButton,"button","buttonText",4,"textColor");

        return view;
    }


    /**
     * Resolves the setup "privacy" value to a URL. PDFs open in PdfViewerActivity and anything
     * else opens in a custom tab.
     */
    private void showPrivacyPdf() {
        String pdfUrl = utils.getStringFromKeyInSetup("privacy");

        // Any value beginning with "http" (which includes "https") is used as is. Anything else is
        // treated as a path under the activity's endpoint.
        if (!pdfUrl.startsWith("http") && !pdfUrl.startsWith("https")) {
            pdfUrl = ((TWRMainActivity) getActivity()).getEndpoint() + utils.getStringFromKeyInSetup("privacy");
        }

        // The file name is the last path segment, taken before any query is appended. For example,
        // ".../repository/docs/policy.pdf" gives "policy.pdf".
        String[] token = pdfUrl.split("/");
        String fileName = token[token.length - 1];

        if (pdfUrl.contains("/repository")) {
            // Repository URLs carry the setup token as an Authorization query parameter. For
            // example, ".../repository/docs/policy.pdf" becomes
            // ".../policy.pdf?Authorization=<setup_token>".
            pdfUrl += "?Authorization=" + Utils.getInstance(getActivity()).getStringFromShared("SHARED_SETUP", "setup_token");
        }

        // The check matches ".pdf" anywhere in the URL, not only at the end, so a URL with a query
        // string still counts.
        if (pdfUrl.contains(".pdf")) {

            Bundle bundle = new Bundle();
            bundle.putString("FILE_URL", pdfUrl);
            bundle.putString("FILE_NAME", fileName);

            Intent intent = new Intent(getActivity(), PdfViewerActivity.class);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);

        } else {
            showWebView(pdfUrl);
        }
    }

    public void registerInterface() {

        mCallbacks.registerNewAccount();
    }

    /**
     * Builds a LoyaltyApp_ResetPassword request with the setup value as its only parameter and a
     * body of newPassword plus twitterId. The result comes back through exec, which shows
     * finalValue as an info message.
     */
    public void startSMSRecovery() {

        ArrayList<Request> requests = new ArrayList<Request>();
        ArrayList<String> params = new ArrayList<String>();

        String setup = ((TWRMainActivity) getActivity()).getSetup();

        params.add(setup);

        Request request = new Request("LoyaltyApp_ResetPassword", params);

        JSONObject body = new JSONObject();
        try {
            body.put("password", newPassword);
            body.put("twitterId", twitterId);
            request.setBody(body);
            requests.add(request);
            // If building the JSON body throws, no task is created and the error is only printed.
            asyncTask = new TWRAsyncTask(getActivity(), requests, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void verifyPhoneNumber(String phoneNumber) {
        // After phone verification succeeds, the returned id is stored and a non-cancelable
        // NewPasswordDialog opens with this fragment as its parent. The reset itself is left to
        // startSMSRecovery.
        PhoneSignIn.verify(phoneNumber, new PhoneSignIn.Callback() {
            @Override
            public void verified(String id) {
                twitterId = id;
                dialog = new NewPasswordDialog();
                ((NewPasswordDialog) dialog).setmContext(mContext);
                ((NewPasswordDialog) dialog).setParentActivity(getActivity());
                ((NewPasswordDialog) dialog).setParentFragment(AccessFragment.this);
                dialog.setCancelable(false);
                dialog.show(getActivity().getFragmentManager(), "NEW_PASSWORD");
            }
        });
    }

    /**
     * Opens the non-cancelable "user already exists" dialog with this fragment as its parent, so
     * the dialog can call back into methods such as showPasswordRecoveryDialog.
     */
    public void existInterface() {
        dialog = new UserAlreadyExistsDialogFragment();
        ((UserAlreadyExistsDialogFragment) dialog).setmContext(mContext);
        ((UserAlreadyExistsDialogFragment) dialog).setParentActivity(getActivity());
        ((UserAlreadyExistsDialogFragment) dialog).setParentFragment(this);
        dialog.setCancelable(false);
        dialog.show(getActivity().getFragmentManager(), "EXISTS");
    }

    /**
     * Sends four parameters in order: Surname, Name, the name of the identifying field, and that
     * field's value. For example, a body with key "CardCode" and CardCode "123" gives [surname,
     * name, "CardCode", "123"]. optString yields "" for any missing entry.
     */
    public void checkExistingCustomer(JSONObject body) {

        // Stored so that exec can run the follow-up lookup once the enrollment check returns a
        // non-Boolean result.
        mBody = body;

        ArrayList<Request> requests = new ArrayList<Request>();
        ArrayList<String> params = new ArrayList<String>();

        params.add(body.optString("Surname"));
        params.add(body.optString("Name"));

        params.add(body.optString("key"));
        params.add(body.optString(body.optString("key")));

        Request request = new Request("LoyaltyApp_CheckEnrollmentExistingCustomer", params);
        requests.add(request);
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    /**
     * Looks a customer up by card code. The reply is handled in exec's GetCustomerDataBy branch.
     */
    private void checkUserByCardCode(String cardCode) {
        ArrayList<Request> requests = new ArrayList<Request>();
        ArrayList<String> params = new ArrayList<String>();

        params.add(cardCode);
        Request request = new Request("LoyaltyApp_GetCustomerDataByCardCode", params);
        requests.add(request);

        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    /**
     * Looks a customer up by email address, and is handled by the same exec branch as the
     * card-code lookup.
     */
    private void checkUserByEmail(String mail) {
        ArrayList<Request> requests = new ArrayList<Request>();
        ArrayList<String> params = new ArrayList<String>();

        params.add(mail);
        Request request = new Request("LoyaltyApp_GetCustomerDataByMail", params);
        requests.add(request);

        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    /**
     * Saves the username and the output of Utils.encryptSecret for the password under SETUP_USER
     * before sending LoyaltyApp_CustomerLogin. The request has null path parameters and a JSON
     * body of userId and password.
     */
    public void loginInterface(String email, String password) {
        JSONObject body = new JSONObject();
        try {
            body.put("userId", email);
            body.put("password", password);
            Utils.setSharedValue(mContext, "SETUP_USER", "USER_USERNAME", email);
            Utils.setSharedValue(mContext, "SETUP_USER", "USER_PASSWORD", Utils.encryptSecret(password));
        } catch (Exception e) {
            // A failure here is only printed. The request is still sent with whatever the body
            // holds so far.
            e.printStackTrace();
        }
        ArrayList<Request> requests = new ArrayList<Request>();
        Request request = new Request("LoyaltyApp_CustomerLogin", null);
        request.setBody(body);
        requests.add(request);
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

     /**
      * Called only when the login result is a Boolean. On true, it registers the stored app
      * notification token against the session user's token, then tells the activity to complete
      * login. On false, it does nothing.
      */
     private void performAccess() {
        try {
            boolean isLogged = (Boolean) asyncTask.finalValue;
            if (isLogged) {
                new TWRCustomerRegisterToken(getActivity()).run(null, ((TWRMainActivity)getActivity()).getEndpoint(), "LoyaltyApp_CustomerRegisterNotificationToken",SessionManager.getUser().getmToken(), Utils.getStringFromShared(getActivity(), "SHARED_APP", "SHARED_TOKEN"));
                mCallbacks.performLogin();
            }
        } catch (Exception e) {
            // Cast failures and null session data are printed and swallowed, so performLogin is
            // skipped silently.
            e.printStackTrace();
        }
    }

    /**
     * Opens the non-cancelable password recovery dialog, whose parent fragment is this one.
     */
    public void showPasswordRecoveryDialog() {
        dialog = new PasswordRecoveryDialog();
        ((PasswordRecoveryDialog) dialog).setmContext(mContext);
        ((PasswordRecoveryDialog) dialog).setParentActivity(getActivity());
        ((PasswordRecoveryDialog) dialog).setParentFragment(this);
        dialog.setCancelable(false);
        dialog.show(getActivity().getFragmentManager(), "RECOVERY");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.accessButton:

                // Opens the login dialog. It is expected to call loginInterface on this fragment
                // to start the request.
                dialog = new AccessDialogFragment();
                ((AccessDialogFragment) dialog).setmContext(mContext);
                ((AccessDialogFragment) dialog).setParentActivity(getActivity());
                ((AccessDialogFragment) dialog).setParentFragment(this);
                dialog.setCancelable(false);
                dialog.show(getActivity().getFragmentManager(), "ACCESS");

                break;

            case R.id.registerButton:

                // Opens the registration dialog, which is linked back to this fragment like the
                // other dialogs.
                dialog = new RegisterDialogFragment();
                ((RegisterDialogFragment) dialog).setmContext(mContext);
                ((RegisterDialogFragment) dialog).setParentActivity(getActivity());
                ((RegisterDialogFragment) dialog).setParentFragment(this);
                dialog.setCancelable(false);
                dialog.show(getActivity().getFragmentManager(), "REGISTER");

                break;

            case R.id.tekioLogo: {

                // Ten taps on the logo within ten seconds open the environment dialog
                mCounter++;
                // Trace: the first tap finds mHandler null and schedules a reset in 10 s. Taps two
                // to nine only increment the counter. The tenth tap opens the environment dialog,
                // zeroes the counter and cancels the pending reset.
                if (mCounter == 10) {
                    dialog = new EnvironmentDialogFragment();
                    dialog.show(getActivity().getFragmentManager(), "CONFIG");
                    mCounter = 0;
                    try {
                        mHandler.removeCallbacks(mRunnable);
                    } catch (Exception e) {
                    }

                    // Clearing the handler lets the next tap start a fresh ten-second window.
                    mHandler = null;
                } else if (mHandler == null) {

                    // If ten seconds pass before the tenth tap, this runnable zeroes the counter
                    // and clears the handler, so counting starts over.
                    mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mCounter = 0;
                            mHandler = null;
                        }
                    };

                    mHandler = new Handler();
                    mHandler.postDelayed(mRunnable, 10 * 1000);
                }

                break;
            }

            default:
        }
    }

    /**
     * Callback for every TWRAsyncTask started here. Errors are handled first, then successful
     * results are routed by asyncTask.requestType.
     */
    @Override
    public void exec(Object o) {
        // The enrollment-check error and its help link belong to that request alone.
        if (asyncTask.mError && !asyncTask.requestType.equals("LoyaltyApp_CheckEnrollmentExistingCustomer")) {
            ((TWRMainActivity) getActivity()).showError(getActivity(), asyncTask.errorDescription);
        } else if (asyncTask.mError) {
            TWRLog.d("ANNA", "ERROR ");
            TWRLog.d("ANNA", "ERROR BUTTON: " + utils.getStringFromKeyInSetup("EnrollmentCheckHelpTitle"));
            // A failed enrollment check shows the invalid-enrollment message with a close button
            // and a help button. Only onNegative does extra work: it opens the setup's
            // EnrollmentCheckHelpLink through showWebView.
            utils.createMaterialDialog(getActivity(), null, utils.getStringFromKeyInSetup("ErrorMessageInvalidEnrollmentExistingCustomer"),
                    getString(R.string.close_button_text),
                    utils.getStringFromKeyInSetup("EnrollmentCheckHelpTitle"),
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            super.onPositive(materialDialog);
                        }

                        @Override
                        public void onNegative(final MaterialDialog materialDialog) {
                            super.onNegative(materialDialog);
                            TWRLog.d("ANNA", "OPEN LINK " + utils.getStringFromKeyInSetup("EnrollmentCheckHelpLink"));
                            showWebView(utils.getStringFromKeyInSetup("EnrollmentCheckHelpLink"));
                        }
                    }).show();
        }else {
            // A Boolean result is final: false repeats the invalid-enrollment dialog and true
            // shows the confirmation message. Any other type starts a lookup chosen by the stored
            // body's key.
            if (asyncTask.requestType.equals("LoyaltyApp_CheckEnrollmentExistingCustomer")) {
                try {
                    if (asyncTask.finalValue instanceof Boolean) {
                        if (!(Boolean) asyncTask.finalValue) {
                            utils.createMaterialDialog(getActivity(), null, utils.getStringFromKeyInSetup("ErrorMessageInvalidEnrollmentExistingCustomer"),
                                    getString(R.string.close_button_text),
                                    utils.getStringFromKeyInSetup("EnrollmentCheckHelpTitle"),
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog materialDialog) {
                                            super.onPositive(materialDialog);
                                        }

                                        @Override
                                        public void onNegative(final MaterialDialog materialDialog) {
                                            super.onNegative(materialDialog);
                                            TWRLog.d("ANNA", "OPEN LINK " + utils.getStringFromKeyInSetup("EnrollmentCheckHelpLink"));
                                            showWebView(utils.getStringFromKeyInSetup("EnrollmentCheckHelpLink"));
                                        }
                                    }).show();


                        } else {
                            utils.createMaterialDialog(getActivity(),
                                    null,
                                    utils.getStringFromKeyInSetup("EnrollmentConfirmationMessage"),
                                    getString(R.string.close_button_text)).show();

                        }
                    } else {

                        // Key matching ignores case. Keys other than CardCode and eMailAddress
                        // start no lookup and produce no message.
                        if (mBody.optString("key").equalsIgnoreCase("CardCode")) {
                            checkUserByCardCode(mBody.optString("CardCode"));
                        } else if (mBody.optString("key").equalsIgnoreCase("eMailAddress")) {
                            checkUserByEmail(mBody.optString("eMailAddress"));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (asyncTask.requestType.startsWith("LoyaltyApp_GetCustomerDataBy")) {
                // Lookup results are handled after a one-second delay. A non-empty
                // errorDescription is shown in a dialog. Otherwise, a String result sends the user
                // to registration, and any other type does nothing.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                try {

                                    if (!asyncTask.errorDescription.equalsIgnoreCase("")) {
                                        utils.createMaterialDialog(getActivity(), null, asyncTask.errorDescription, getString(R.string.close_button_text)).show();
                                    } else {
                                        if (asyncTask.finalValue instanceof String) {
                                            mCallbacks.registerNewAccount();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        1000);
            } else if (asyncTask.requestType.equals("LoyaltyApp_CustomerLogin")) {
                try {
                    // A Boolean result goes to performAccess. Any other result is treated as a
                    // server message and shown as an error when non-empty.
                    if (asyncTask.finalValue instanceof Boolean) {
                        performAccess();
                    } else {
                        String message = "";
                        try{
                            // If finalValue is not a String, the cast throws, message stays "",
                            // and no error is shown.
                            message = (String) asyncTask.finalValue;
                        }catch (Exception e){}

                        if(!TextUtils.isEmpty(message))
                            ((TWRMainActivity) getActivity()).showError(getActivity(), (String) asyncTask.finalValue);
                    }
                } catch (Exception e) { }
            } else if(asyncTask.requestType.equals("LoyaltyApp_ResetPassword")){
                ((TWRMainActivity) getActivity()).showInfo(getActivity(), (String) asyncTask.finalValue);
            }
        }
    }

    /**
     * Opens a URL in a custom tab styled with the app's colors. If no handler exists for the tab,
     * it falls back to a plain ACTION_VIEW intent.
     */
    private void showWebView(String originUrl) {

        int colorPrimary = getResources().getColor(R.color.colorPrimary);
        if(!originUrl.contains("http")){
            originUrl = "http://"+originUrl;
        }

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        try {
            // The toolbar color defaults to colorPrimary. It is replaced only when the setup
            // "colors" array has an entry whose code is "background".
            JSONObject backgroundColorObj = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            if (backgroundColorObj.optString("code").equalsIgnoreCase("background")) {
                colorPrimary = utils.calculateColorInBaseOfObject(backgroundColorObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.setToolbarColor(colorPrimary);
        builder.setShowTitle(true);
        builder.setStartAnimations(getActivity(), R.anim.twr_slide_in_right, R.anim.twr_slide_out_left);
        builder.setExitAnimations(getActivity(), R.anim.twr_slide_in_left, R.anim.twr_slide_out_right);
        CustomTabsIntent customTabsIntent = builder.build();

        try {
            customTabsIntent.launchUrl(getActivity(), Uri.parse(originUrl));
        } catch (ActivityNotFoundException e) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(originUrl));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The fallback starts a new task. Any failure here is swallowed, so the user sees
                // nothing.
                getActivity().startActivity(i);
            } catch (Exception e1) {
            }
        }

        // Two seconds after the launch attempt, the host activity's observationSent flag is set to
        // true, whether or not the URL opened.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        TWRMainActivity activity = (TWRMainActivity) getActivity();
                        activity.observationSent = true;
                    }
                },
                2000);
    }
}
