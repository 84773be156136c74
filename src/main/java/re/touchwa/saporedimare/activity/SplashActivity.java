/*
 * Starts the app: it clears mInitJson, starts TWRRegistrationIntentService when Google Play
 * services pass the check, connects the application's Google API client and, on first creation,
 * shows SplashFragment in detail_container. checkPlayServices returns true only for a SUCCESS
 * result. Otherwise it shows the platform error dialog for recoverable errors, or finishes the
 * activity on an unsupported device. Back presses are dropped, so the back key cannot close the
 * splash.
 */
package re.touchwa.saporedimare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.TWRApplication;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.fcm.TWRRegistrationIntentService;
import re.touchwa.saporedimare.fragment.SplashFragment;

public class SplashActivity extends TWRMainActivity {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
            In questa activity, ci sono operazioni base per l'inizializzazione dell'app:
            registrazione del servizio di notifiche e connessione al Google API Client.
         */
       mInitJson = false;

        // mInitJson is cleared on the line above, before super.onCreate, so it already reads false
        // while the base class's onCreate runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The Google API client below connects whether or not this check passes; a failed check
        // only skips the registration service.
        if (checkPlayServices()){
            startService(new Intent(this, TWRRegistrationIntentService.class));
        }

        ((TWRApplication) getApplicationContext()).getmGoogleApiClient().connect();

        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment instanceFragment = new SplashFragment();
            fragmentTransaction.replace(R.id.detail_container, instanceFragment);
            fragmentTransaction.commit();
        }
    }

    /*
          Controllo sulla corretta gestione dei play services del device (aggiornamento).
    */
    /* GOOGLE PLAY SERVICES */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                Log.i("TWRLog", "This device is not supported.");
                finish();
            }
            // The method returns false as soon as the dialog is shown, without waiting for the
            // user to resolve the error.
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

    @Override
    public void onBackPressed(){ }
}
