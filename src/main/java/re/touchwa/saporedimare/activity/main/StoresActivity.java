/*
 * Hosts StoresFragment in detail_container and implements its Callbacks. When the fragment calls
 * showStoreDetail, this activity opens StoreDetailActivity with the store under STORE and its
 * detail under STORE_DETAIL, the keys that activity reads. No toolbar title is set here.
 */
package re.touchwa.saporedimare.activity.main;

import android.content.Intent;
import android.os.Bundle;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.fragment.main.StoresFragment;
import re.touchwa.saporedimare.model.Store;
import re.touchwa.saporedimare.model.StoreDetail;

/**
 * Hosts StoresFragment and opens the details of the store it reports.
 */
public class StoresActivity extends TWRMainActivity implements StoresFragment.Callbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fidelity_pager);

        setAppToolbar();
        setBackgroundImage();
        setToolbarBackButton();

        // Only the first creation adds the fragment; after a recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, new StoresFragment())
                    .commit();
        }
    }

    @Override
    public void showStoreDetail(Store store, StoreDetail storeDetail) {
        Intent intent = new Intent(this, StoreDetailActivity.class);
        intent.putExtra("STORE", store);
        // Both objects travel as serializable extras.
        intent.putExtra("STORE_DETAIL", storeDetail);
        startActivity(intent);
    }
}
