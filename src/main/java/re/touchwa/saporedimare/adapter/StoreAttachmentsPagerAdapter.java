/*
 * Feeds a ViewPager with one StoreAttachmentFragment per store attachment, and each fragment
 * receives its attachment through the arguments bundle. getItemPosition is not overridden, so the
 * default POSITION_UNCHANGED applies and pages already built stay as they are after
 * notifyDataSetChanged.
 */
package re.touchwa.saporedimare.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.saporedimare.fragment.main.StoreAttachmentFragment;
import re.touchwa.saporedimare.interfaces.IconPagerAdapter;
import re.touchwa.saporedimare.model.StoreDetail;

public class StoreAttachmentsPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    Context mContext;
    List<StoreDetail.Attachment> attachmentList = new ArrayList<>();

    public StoreAttachmentsPagerAdapter(FragmentManager fm,Context mContext, List<StoreDetail.Attachment> list) {
        super(fm);
        this.mContext = mContext;
        this.attachmentList = list;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.

        Bundle bundle = new Bundle();
        // The fragment reads its attachment from the "ATTACHMENT" key, so the Attachment type must
        // be Serializable for this put.
        bundle.putSerializable("ATTACHMENT", attachmentList.get(position));
        StoreAttachmentFragment fragment = new StoreAttachmentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // Reads the list size on each call, so the list given to the constructor must not be null.
        return attachmentList.size();
    }

    @Override
    public int getIconResId(int index) {
        // 0 is never a valid Android resource id, so no page has an icon.
        return 0;
    }
}
