/*
 * Shows the dashboard screen. After the toolbar, background and permission calls, it loads the
 * setup JSON through Utils and uses its homePageType value to decide whether to add a tab layout.
 * On first creation it then places a DashboardFragment in detail_container.
 */
package re.touchwa.saporedimare.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.fragment.DashboardFragment;
import re.touchwa.saporedimare.util.Utils;

public class DashboardActivity extends TWRMainActivity {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fidelity_pager);

        mContext = this;

        setAppToolbar();
        setBackgroundImage();
        checkAppPermission();

        Utils utils = Utils.getInstance(this);
        utils.initJSONSetup();
        String homePageType = utils.getStringFromKeyInSetup("homePageType");
        // initJSONSetup runs before this lookup; any homePageType containing "tab", for example
        // "tabs", turns on setTabLayout, and any other value leaves the layout without tabs.
        if (homePageType.contains("tab")) { setTabLayout(); }

        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment instanceFragment = new DashboardFragment();
            transaction.replace(R.id.detail_container, instanceFragment);
            transaction.commit();
        }
    }
}
