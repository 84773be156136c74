/*
 * Pages through the customer's gift cards, one SliderGiftCardFragment per card. The ViewPager is
 * created in code and added to detail_container before the request is sent. show gives it an
 * adapter once LoyaltyApp_GetGiftCards returns.
 */
package re.touchwa.saporedimare.activity.main;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.fragment.sliderfragment.SliderGiftCardFragment;
import re.touchwa.saporedimare.model.GiftCard;

public class GiftCardActivity extends CustomerDataActivity {
    ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.string.GIFT_title);
        mPager = new ViewPager(this);
        // FragmentStatePagerAdapter needs the pager to have an id to attach and restore its page
        // fragments; giftCardPager provides a fixed one.
        mPager.setId(R.id.giftCardPager);
        ((ViewGroup) findViewById(R.id.detail_container)).addView(mPager);
        request("LoyaltyApp_GetGiftCards");
    }

    @Override
    @SuppressWarnings("unchecked")
    void show(Object result) {
        final ArrayList<GiftCard> cards = (ArrayList<GiftCard>) result;
        // The state adapter keeps saved state for pages that scroll out of view.
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page.
        mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                // Each page receives its card as the "giftCard" argument. An empty list gives zero
                // pages.
                args.putSerializable("giftCard", cards.get(position));
                Fragment page = new SliderGiftCardFragment();
                page.setArguments(args);
                return page;
            }

            @Override
            public int getCount() {
                return cards.size();
            }
        });
    }
}
