/*
 * Places a MainFragment in detail_container, giving it this activity's intent extras as arguments,
 * and moves on to AccessActivity when the fragment calls onContinue.
 */
package re.touchwa.saporedimare.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.fragment.MainFragment;

public class MainActivity extends TWRMainActivity implements MainFragment.Callbacks {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setBackgroundImage();

        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment instanceFragment = new MainFragment();
            // Forwarding the extras lets DeepLinkingActivity and ResetPasswordActivity pass
            // DEEP_MESSAGE, DEEP_MESSAGE_STATUS and MainPageList through to the fragment;
            // getExtras returns null when the intent carries none.
            instanceFragment.setArguments(getIntent().getExtras());
            fragmentTransaction.replace(R.id.detail_container, instanceFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onContinue() {
        startActivity(new Intent(this, AccessActivity.class));
        // Finishing here means pressing back on the access screen does not come back to this one.
        finish();
    }
}
