/*
 * Shows FidelityCardFragment in the shared layout's detail_container, under the fidelity title.
 */
package re.touchwa.saporedimare.activity.main;

import android.os.Bundle;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.fragment.main.FidelityCardFragment;

public class FidelityPagerActivity extends TWRMainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fidelity_pager);
        setAppToolbar();
        setToolbarTitle(getString(R.string.FIDELITY_title));
        setBackgroundImage();
        setToolbarBackButton();
        // Only the first creation adds the fragment. After a recreation the fragment manager
        // restores it, and replacing it would swap in a fresh one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.detail_container, new FidelityCardFragment()).commit();
        }
    }
}
