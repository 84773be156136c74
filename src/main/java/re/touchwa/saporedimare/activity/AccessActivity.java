/*
 * Hosts the access screen: onCreate places an AccessFragment in detail_container, and the fragment
 * reports back through the two AccessFragment.Callbacks methods. registerNewAccount opens
 * NewAccountActivity with action "register" and keeps this screen on the back stack. performLogin
 * resets observationSent, opens DashboardActivity and finishes this activity.
 */
package re.touchwa.saporedimare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.activity.registration.NewAccountActivity;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.fragment.AccessFragment;
import re.touchwa.saporedimare.util.TWRLog;

public class AccessActivity extends TWRMainActivity implements AccessFragment.Callbacks {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access);

        mContext = this;

        setBackgroundImage();
        checkAppPermission();

        // The fragment is added only when there is no saved state, so a recreated activity does
        // not stack a second AccessFragment on the one the fragment manager restores.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment instanceFragment = new AccessFragment();
            fragmentTransaction.replace(R.id.detail_container, instanceFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void registerNewAccount() {
        // Any exception from dismissing the dialog is swallowed, so a dialog that cannot be
        // dismissed does not stop the navigation that follows.
        try { mMaterialDialog.dismiss(); } catch (Exception ignored) { }
        Intent intent = new Intent(this, NewAccountActivity.class);
        intent.putExtra("action", "register");
        startActivity(intent);
    }

    @Override
    public void performLogin() {
        try { mMaterialDialog.dismiss(); } catch (Exception ignored) { }
        observationSent = false;
        TWRLog.d("login", "logged!");
        startActivity(new Intent(this, DashboardActivity.class));
        // Finishing removes the access screen, so pressing back on the dashboard does not return
        // to it.
        finish();
    }
}
