/*
 * Shows one store from two serializable extras. STORE supplies the name, address, city and whether
 * the store is open today. STORE_DETAIL supplies the opening hours, phone, e-mail and the
 * attachments shown in the pager. StoresActivity puts both extras.
 */
package re.touchwa.saporedimare.activity.main;

import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.adapter.StoreAttachmentsPagerAdapter;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.model.Store;
import re.touchwa.saporedimare.model.StoreDetail;

/**
 * One store (extras STORE and STORE_DETAIL): its images in a pager, then its name, address, today's
 * state, contacts and opening hours.
 */
public class StoreDetailActivity extends TWRMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);

        setAppToolbar();
        setToolbarTitle(getString(R.string.TAB_shop));
        setBackgroundImage();
        setToolbarBackButton();

        // Both extras are cast and used without null checks, so the caller must supply both.
        Store store = (Store) getIntent().getSerializableExtra("STORE");
        // The address line joins address and city with a comma; for example, "Main St 1" and
        // "Naples" give "Main St 1, Naples".
        StoreDetail storeDetail = (StoreDetail) getIntent().getSerializableExtra("STORE_DETAIL");

        ((TextView) findViewById(R.id.storeName)).setText(store.getDescription());
        ((TextView) findViewById(R.id.storeAddress)).setText(String.format("%1$s, %2$s", store.getAddress(), store.getCity()));
        ((TextView) findViewById(R.id.storeHours)).setText(store.isOpen() ? R.string.STORES_today_open : R.string.STORES_today_closed);
        ((TextView) findViewById(R.id.storeOpeningHours)).setText(storeDetail.getOpeningHours());
        ((TextView) findViewById(R.id.storePhone)).setText(storeDetail.getPhone());
        ((TextView) findViewById(R.id.storeEmail)).setText(storeDetail.getEmail());

        ViewPager pager = findViewById(R.id.storeAttachments);
        // The attachment pages come from StoreAttachmentsPagerAdapter, which uses the support
        // fragment manager.
        pager.setAdapter(new StoreAttachmentsPagerAdapter(getSupportFragmentManager(), this, storeDetail.getAttachments()));
    }
}
