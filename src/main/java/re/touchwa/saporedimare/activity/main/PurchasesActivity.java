/*
 * Shows the customer's purchases from LoyaltyApp_GetPurchases in a ListFragment, using
 * PurchasesAdapter with an ImageLoader.
 */
package re.touchwa.saporedimare.activity.main;

import android.os.Bundle;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.adapter.PurchasesAdapter;
import re.touchwa.saporedimare.cache.ImageLoader;
import re.touchwa.saporedimare.model.Purchase;

public class PurchasesActivity extends CustomerDataActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.string.PURCHASES_title);
        request("LoyaltyApp_GetPurchases");
    }

    @Override
    @SuppressWarnings("unchecked")
    void show(Object result) {
        // The fragment is created first because the adapter takes it as an argument. showList then
        // sets the adapter and puts the fragment into detail_container.
        ListFragment list = new ListFragment();
        showList(list, new PurchasesAdapter(this, (ArrayList<Purchase>) result, new ImageLoader(this), list, utils));
    }
}
