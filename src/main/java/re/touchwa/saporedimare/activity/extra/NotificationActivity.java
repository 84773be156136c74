/*
 * Shows a notification's content in a NotificationFragment placed in the splash layout, after
 * checking that Google Play services can be used. onCreate checks Play services and, only when
 * they are available, starts the registration service. It then connects the application's Google
 * API client whatever the check returned, and finally adds the fragment with the intent's extras
 * as its arguments. checkPlayServices shows the platform's recovery dialog or finishes the
 * activity when the device can't be supported.
 */
package re.touchwa.saporedimare.activity.extra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.TWRApplication;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.fcm.TWRRegistrationIntentService;
import re.touchwa.saporedimare.fragment.extra.NotificationFragment;

public class NotificationActivity extends TWRMainActivity {
    
    Context mContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    
        // The registration service starts only when the check passes. A failed check has already
        // shown a dialog or called finish.
        if (checkPlayServices()) {
            Intent intent = new Intent(this, TWRRegistrationIntentService.class);
            startService(intent);
        }
        ((TWRApplication)this.getApplicationContext()).getmGoogleApiClient().connect();
    
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            NotificationFragment frag = new NotificationFragment();
            // The launching intent's extras are passed through unchanged, so the fragment sees
            // whatever the notification carried.
            frag.setArguments(getIntent().getExtras());
            transaction.replace(R.id.detail_container, frag);
            transaction.commit();
        }
    }
    
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Only SUCCESS counts as usable, and any other result code makes the method return false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // 9000 is passed as the request code of the error dialog.
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else {
                Log.i("TWRLog", "This device is not supported.");
                // An unrecoverable error finishes the activity, but onCreate keeps running after
                // this returns false.
                finish();
            }
            return false;
        }
        return true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
}
