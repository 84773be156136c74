/*
 * Handles an incoming app link. onCreate checks Play services, starts the registration service,
 * connects the Google API client, reads the first stored User from Realm and builds a TWRAsyncTask
 * with this activity as its Closure. When exec receives the result, it applies the setup fonts and
 * routes by the link's host to MainActivity, ResetPasswordActivity or DashboardActivity, then
 * finishes.
 */
package re.touchwa.saporedimare.activity.deep_linking;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.TWRApplication;
import re.touchwa.saporedimare.activity.DashboardActivity;
import re.touchwa.saporedimare.activity.MainActivity;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.fcm.TWRRegistrationIntentService;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.model.Request;
import re.touchwa.saporedimare.model.User;
import re.touchwa.saporedimare.request.TWRAsyncTask;
import re.touchwa.saporedimare.util.SessionManager;
import re.touchwa.saporedimare.util.Utils;

public class DeepLinkingActivity extends TWRMainActivity implements Closure {

    Context mContext;
    /**
     * Holds the first User in Realm, or null when none is stored; null both adds a MainPage
     * contents request and keeps the default route away from the dashboard.
     */
    User user;
    ArrayList<Request> requests = new ArrayList<>();
    /**
     * Created at the end of initRequests; exec reads back its mError flag and finalValue.
     */
    TWRAsyncTask asyncTask = null;

    @Override
    public void onBackPressed() { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_linking);

        mContext = this;

        if (checkPlayServices()){
            startService(new Intent(this, TWRRegistrationIntentService.class));
        }
        ((TWRApplication) getApplicationContext()).getmGoogleApiClient().connect();

        user = TWRApplication.realm.where(User.class).findFirst();

        initRequests();
    }

    /**
     * Builds the requests in list order: EXECLOGIN with username, password and environment;
     * LoyaltyApp_GetSetup with the stored setup hash and the user token; and, only when no user is
     * stored, LoyaltyApp_GetContents for MainPage.
     */
    private void initRequests(){
        ArrayList<String> params;

        // REQUEST FOR LOGIN
        params = new ArrayList<>();
        params.add(getUsername());
        params.add(getPassword());
        params.add(getEnvironment());
        requests.add(new Request("EXECLOGIN", params));
        // ------------------------

        // REQUEST TO GET SETUP
        params = new ArrayList<>();
        params.add("Loyalty");
        params.add(getSetup());
        params.add(getString(R.string.language));
        params.add(Utils.getInstance(mContext).getStringFromShared("SHARED_SETUP", "hash"));
        params.add(user != null ? user.getmToken(): "");

        requests.add(new Request("LoyaltyApp_GetSetup", params));
        // ------------------------

        // REQUEST FOR CONTENTS
        if (user == null) {
            params = new ArrayList<>();
            params.add("MainPage");
            params.add("");
            params.add("");

            Request mContentsRequest = new Request("LoyaltyApp_GetContents", params);
            mContentsRequest.setContentType("MainPage");

            requests.add(mContentsRequest);
        }
        // ------------------------

        // DECLARE ASYNC CLASS
        asyncTask = new TWRAsyncTask(this, requests, this, false);
    }

    /*
          Controllo sulla corretta gestione dei play services del device (aggiornamento).
    */
    /* GOOGLE PLAY SERVICES */
    private boolean checkPlayServices() {
        // Works like the splash check: any code other than SUCCESS returns false, and an error
        // that is not recoverable also calls finish, though onCreate still goes on to
        // initRequests.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                Log.i("TWRLog", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void exec(Object execute) throws JSONException {
        Log.d("TWRLog", "process completed with result: " + execute);
        // A task error only shows a message; the routing below still runs with whatever the task
        // left.
        if (asyncTask.mError) showError(this, getString(R.string.errorMainContent));

        utils.initJSONSetup();

        String[] fontsArray = {};
        // Spaces are stripped before splitting, so a FontName of "Roboto, Lato" becomes two names;
        // an empty value leaves the array empty and calligraphy is not overridden.
        String fonts = utils.getStringFromKeyInSetup("FontName")
                .replace(" ", "");
        if (!fonts.equalsIgnoreCase("")) fontsArray = fonts.split(",");
        if (fontsArray.length > 0) {
            ((TWRApplication) getApplication()).overrideCalligraphy(fontsArray);
        }

        Uri uri = getIntent().getData();
        ArrayList<Object> mContentsList = (ArrayList<Object>) asyncTask.finalValue;
        Bundle bundle = new Bundle();
        Intent intent = null;

        // finalValue is cast to a list without a check, and it is put in the bundle only when it
        // is non-null.
        if (asyncTask.finalValue != null) {
            bundle.putSerializable("MainPageList", mContentsList);
        }

        switch (uri.getHost()) {
            // For AccountActivated, MainActivity gets a message made of the title and subtitle
            // strings joined by a newline, with status true.
            case "AccountActivated":
                bundle.putString("DEEP_MESSAGE", getString(R.string.DIALOG_account_activated)+"\n"+
                        getString(R.string.DIALOG_account_activated_subtitle));
                bundle.putBoolean("DEEP_MESSAGE_STATUS", true);
                intent = new Intent(this, MainActivity.class);
                intent.putExtras(bundle);
                break;
            case "ResetPassword":
                // The token is passed on unchanged and reaches ResetPasswordFragment through the
                // activity's extras; getQueryParameter returns null when the link has no token.
                String token = uri.getQueryParameter("token");
                bundle.putString("token", token);
                intent = new Intent(this, ResetPasswordActivity.class);
                intent.putExtras(bundle);
                break;
            case "InvalidToken":
                bundle.putString("DEEP_MESSAGE", getString(R.string.ERROR_invalid_token));
                bundle.putBoolean("DEEP_MESSAGE_STATUS", false);
                intent = new Intent(this, MainActivity.class);
                intent.putExtras(bundle);
                break;
            default:
                // The dashboard opens only if customerValidity exists and its Result equals
                // "success", ignoring case; a missing Result counts as "fail" and falls back to
                // MainActivity with the bundle.
                if (user != null) {
                    JSONObject customerValidity = utils.getJSONObjectFromKeyInMessage("customerValidity");
                    if (customerValidity != null) {
                        String result = customerValidity.optString("Result", "fail");
                        if (result.equalsIgnoreCase("success")) {
                            intent = new Intent(this, DashboardActivity.class);
                            // This is the only branch that sets the session user, and its intent
                            // carries no bundle.
                            SessionManager.setUser(user);
                        } else {
                            intent = new Intent(this, MainActivity.class);
                            intent.putExtras(bundle);
                        }
                    } else {
                        intent = new Intent(this, MainActivity.class);
                        intent.putExtras(bundle);
                    }
                } else {
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtras(bundle);
                }
                break;
        }
        startActivity(intent);
        finish();
    }
}
