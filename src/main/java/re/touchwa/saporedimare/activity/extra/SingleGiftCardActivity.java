/*
 * Hosts a SliderGiftCardFragment under the gift card title and passes it the launching intent's
 * extras unchanged. The toolbar, title, background and back button are set up before the fragment
 * is added. The fragment is added only on a fresh start, because after recreation the fragment
 * manager restores the existing one.
 */
package re.touchwa.saporedimare.activity.extra;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.fragment.sliderfragment.SliderGiftCardFragment;

public class SingleGiftCardActivity extends TWRMainActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fidelity_pager);
        
        setAppToolbar();
    
        setToolbarTitle(getResources().getString(R.string.GIFT_title));
        setBackgroundImage();
        setToolbarBackButton();
    
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            SliderGiftCardFragment frag = new SliderGiftCardFragment();
            frag.setArguments(getIntent().getExtras());
            transaction.replace(R.id.detail_container, frag);
            transaction.commit();
        }
    }
}
