/*
 * Backs a store search list in which each row shows a store's description and city. The caller can
 * replace the whole list at any time through updateList, which refreshes the attached list view.
 * Rows are inflated only when no recycled view is offered, and each caches its one text view in a
 * ViewHolder tag.
 */
package re.touchwa.saporedimare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.model.Store;

public class StoresSearchAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Store> mStores = new ArrayList<>();
    private boolean mIsFilterList;

    public StoresSearchAdapter(Context context, ArrayList<Store> mStores, boolean isFilterList) {
        this.mContext = context;
        this.mStores = mStores;
        mIsFilterList = isFilterList;
    }

    /**
     * Swaps the list reference rather than copying the list, then notifies observers so the view
     * asks again for the count and the rows. The new list must not be null, because getCount reads
     * its size directly.
     */
    public void updateList(ArrayList<Store> stores, boolean isFilterList) {
        mStores = stores;
        mIsFilterList = isFilterList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.mStores.size();
    }

    @Override
    public Store getItem(int position) {
        return this.mStores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Store store = getItem(position);
        final ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // The inflater is fetched again for each new row and kept in the field.
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mLayoutInflater.inflate(R.layout.list_store_search_item, parent, false);
            holder = new ViewHolder();
            holder.storeDescription = convertView.findViewById(R.id.storeDescription);
            convertView.setTag(holder);
        }

        // Description and city are joined by a spaced dash, so "A" and "B" give "A - B".
        holder.storeDescription.setText(String.format("%1$s - %2$s", store.getDescription(), store.getCity()));

        return convertView;
    }

    static class ViewHolder {
        public TextView storeDescription;
    }
}
