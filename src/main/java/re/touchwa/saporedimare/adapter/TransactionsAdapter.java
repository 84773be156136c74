/*
 * Shows a gift card's transactions as rows of amount in euro, date and store. The transaction list
 * is kept by reference and read by position. getView inflates a row only when no recycled view is
 * offered, colours its three text views once with the given colour, and caches them in a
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
import re.touchwa.saporedimare.model.Transaction;
import re.touchwa.saporedimare.util.Utils;

public class TransactionsAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<Transaction> transactions = new ArrayList<>();
    Utils utils;
    int textColor;

    public TransactionsAdapter(Context context, ArrayList<Transaction> list, Utils utils, int textCol) {
        this.mContext = context;
        this.transactions = list;
        this.utils = utils;
        textColor = textCol;
    }

    @Override
    public int getCount() {
        // There is no null check here, so the list passed to the constructor must not be null.
        return transactions.size();
    }

    @Override
    public Transaction getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Transaction transaction = getItem(position);
        final ViewHolder holder;
        if (convertView != null) {
            // A recycled row keeps the colour it got at inflation. The amount below is written as
            // String.valueOf of the value plus a space and the euro sign, so 20 shows as "20 €";
            // the day-month-year date and the store follow.
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_giftcard_transaction, parent, false);
            holder = new ViewHolder();
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.store = (TextView) convertView.findViewById(R.id.store);

            //TextColor
            holder.amount.setTextColor(textColor);
            holder.date.setTextColor(textColor);
            holder.store.setTextColor(textColor);

            convertView.setTag(holder);
        }

        //Amount
        holder.amount.setText(String.format("%1$s %2$s", String.valueOf(transaction.getTransactionamount()), "€"));
        //Date
        holder.date.setText(Utils.formatDateFromStringByFormat(transaction.getWhen(), "dd-MM-yyyy"));

        //Store
        holder.store.setText(transaction.getStore());

        return convertView;
    }

    /**
     * Holds one row's three text views, found once per inflated row.
     */
    static class ViewHolder {
        public TextView amount;
        public TextView date;
        public TextView store;
    }
}
