/*
 * Shows the customer's name, e-mail, phone and card code from the "enrollmentData" JSON in shared
 * preferences. onCreate sends LoyaltyApp_GetCustomerProfile with the token. When exec sees no
 * error it ignores the result object and reads the stored data instead. The edit button opens
 * NewAccountActivity with action "update", and onRestart redraws the screen on return.
 */
package re.touchwa.saporedimare.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.activity.registration.NewAccountActivity;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.model.Request;
import re.touchwa.saporedimare.request.TWRAsyncTask;
import re.touchwa.saporedimare.util.SessionManager;
import re.touchwa.saporedimare.util.Utils;

/**
 * The customer's profile as the server keeps it; editing opens the form in action "update".
 */
public class CustomerProfileActivity extends TWRMainActivity implements Closure {

    private TWRAsyncTask mAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_profile);
        setAppToolbar();
        setToolbarTitle(getString(R.string.PROFILE_title));
        setToolbarBackButton();
        setBackgroundImage();

        View edit = findViewById(R.id.editButton);
        // The button colours come from the setup keys "button" and "buttonText".
        utils.setButtonBackgroundColor(edit, "button", "buttonText");
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerProfileActivity.this, NewAccountActivity.class);
                intent.putExtra("action", "update");
                startActivity(intent);
            }
        });

        ArrayList<String> params = new ArrayList<>();
        // The token is the only parameter.
        params.add(SessionManager.getUser().getmToken());
        ArrayList<Request> requests = new ArrayList<>();
        requests.add(new Request("LoyaltyApp_GetCustomerProfile", params));
        mAsyncTask = new TWRAsyncTask(this, requests, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws from the preferences without a new request, so after editing the screen shows
        // whatever is stored at that point.
        showProfile();
    }

    @Override
    public void exec(Object result) {
        if (mAsyncTask.mError) showError(this, mAsyncTask.errorDescription);
        else showProfile();
    }

    private void showProfile() {
        try {
            // Text that does not parse as a JSON object leaves the views unchanged; the exception
            // is only printed. A missing key shows as an empty string, so a profile with only
            // Surname "X" displays " X".
            JSONObject data = new JSONObject(Utils.getStringFromShared(this, PREFS, "enrollmentData"));
            ((TextView) findViewById(R.id.profileName)).setText(data.optString("Name") + " " + data.optString("Surname"));
            ((TextView) findViewById(R.id.profileDetails)).setText(getString(R.string.PROFILE_details,
                    data.optString("eMailAddress"), data.optString("MobilePhone"), SessionManager.getUser().getCardCode()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
