/*
 * Hosts the password reset form: the launching intent's extras, including the token from
 * DeepLinkingActivity, become ResetPasswordFragment's arguments. When the fragment calls
 * performSuccess, the bundle it passes goes to a new MainActivity and this activity finishes.
 */
package re.touchwa.saporedimare.activity.deep_linking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.activity.MainActivity;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.fragment.deep_linking.ResetPasswordFragment;

public class ResetPasswordActivity extends TWRMainActivity implements ResetPasswordFragment.Callbacks {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        mContext = this;

        setBackgroundImage();

        // Runs only on first creation; after recreation the fragment manager restores the fragment
        // together with its arguments.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment instanceFragment = new ResetPasswordFragment();
            instanceFragment.setArguments(getIntent().getExtras());
            transaction.replace(R.id.detail_container, instanceFragment);
            transaction.commit();
        }
    }

    @Override
    public void performSuccess(Bundle resultBundle) {
        Intent intent = new Intent(this, MainActivity.class);
        // The bundle becomes MainActivity's extras, which MainActivity in turn hands to
        // MainFragment.
        intent.putExtras(resultBundle);
        startActivity(intent);
        finish();
    }
}
