/*
 * Feeds a ViewPager with one SliderTileFragment per Tile, passing each tile to its fragment
 * through the arguments bundle. The page count is copied from the list size when the adapter is
 * built and is kept in the public pages field.
 */
package re.touchwa.saporedimare.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import re.touchwa.saporedimare.fragment.sliderfragment.SliderTileFragment;
import re.touchwa.saporedimare.interfaces.IconPagerAdapter;
import re.touchwa.saporedimare.model.Tile;

public class SliderTilesAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter{

    Context mContext;
    private ArrayList<Tile> list = new ArrayList<>();
    /**
     * Read by getCount. The 1 is replaced in the constructor, and any value set from outside must
     * not exceed the list size, because getItem indexes the list with each page position.
     */
    public int pages = 1;


    public SliderTilesAdapter(FragmentManager fm,Context mContext, ArrayList list) {
        super(fm);
        this.mContext = mContext;
        this.list = list;
        // The size is taken only once here, so tiles added to the list later do not add pages
        // unless pages is updated too.
        this.pages = list.size();
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        Fragment fragment;
        Bundle bundle = new Bundle();
        // The fragment reads its Tile from the "tile" key.
        bundle.putSerializable("tile", list.get(position));
        fragment = new SliderTileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public int getCount() {
        return pages;
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }

    @Override
    public int getItemPosition(Object object) {
        return FragmentStatePagerAdapter.POSITION_NONE; // to make fragment refresh when notifyDataSetChanged
    }

}
