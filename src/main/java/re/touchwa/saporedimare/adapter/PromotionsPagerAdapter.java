/*
 * Feeds a ViewPager with one PromotionPagerItemFragment per News promotion, and each fragment
 * receives its News through its arguments. The list is kept by reference, so changes the caller
 * makes to it show up after notifyDataSetChanged.
 */
package re.touchwa.saporedimare.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.saporedimare.fragment.main.PromotionPagerItemFragment;
import re.touchwa.saporedimare.interfaces.IconPagerAdapter;
import re.touchwa.saporedimare.model.News;

public class PromotionsPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    Context mContext;
    List<News> promotionList = new ArrayList<>();

    public PromotionsPagerAdapter(FragmentManager fm,Context mContext, List<News> list) {
        super(fm);
        this.mContext = mContext;
        this.promotionList = list;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.

        Bundle bundle = new Bundle();
        // The fragment reads its News from the "PROMOTION" key, so News must be Serializable for
        // this put; the bundle survives fragment recreation.
        bundle.putSerializable("PROMOTION", promotionList.get(position));
        PromotionPagerItemFragment fragment = new PromotionPagerItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return promotionList.size();
    }

    @Override
    public int getIconResId(int index) {
        // 0 is never a valid Android resource id, so no page gets an icon.
        return 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is destroyed and rebuilt through getItem, including pages whose promotion did
        // not change.
        return FragmentStatePagerAdapter.POSITION_NONE; // to make fragment refresh when notifyDataSetChanged
    }
}
