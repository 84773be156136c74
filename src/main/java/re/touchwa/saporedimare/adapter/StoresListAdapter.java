/*
 * Lists stores as rows showing the name, the address with the city, and today's open or closed
 * label. The store list is kept by reference and read by position. A row is inflated only when no
 * recycled view is offered, and its three text views are cached in a ViewHolder tag.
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

public class StoresListAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<Store> storeArrayList = new ArrayList<>();

    public StoresListAdapter(Context context, ArrayList<Store> list) {
        this.mContext = context;
        this.storeArrayList = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        if (storeArrayList == null) {
            return 0;
        } else {
            return storeArrayList.size();
        }
    }

    @Override
    public Store getItem(int position) {
        return storeArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Store store = getItem(position);
        final ViewHolder holder;
        // Recycled rows reuse their cached views, and all three texts are rewritten below for the
        // current store.
        if(convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_store_item, parent, false);
            holder = new ViewHolder();
            holder.storeName = convertView.findViewById(R.id.storeName);
            holder.storeAddress = convertView.findViewById(R.id.storeAddress);
            holder.storeHours = convertView.findViewById(R.id.storeHours);
            convertView.setTag(holder);
        }

        //TEXT
        holder.storeName.setText(store.getDescription());
        // Address and city are joined by a comma and a space, so address "A" and city "B" give "A,
        // B".
        holder.storeAddress.setText(String.format("%1$s, %2$s", store.getAddress(), store.getCity()));
        // The label depends only on isOpen: the row shows one of two localised strings and no
        // opening times.
        holder.storeHours.setText(store.isOpen() ? mContext.getResources().getString(R.string.STORES_today_open) : mContext.getResources().getString(R.string.STORES_today_closed));

        return convertView;
    }

    /**
     * Private, because only this adapter builds or reads it.
     */
    private static class ViewHolder {
        public TextView storeName;
        public TextView storeAddress;
        public TextView storeHours;
    }
}
