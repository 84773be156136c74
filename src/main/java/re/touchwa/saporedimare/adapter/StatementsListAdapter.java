/*
 * Shows a points statement as list rows. Each row has the signed points, the date, and either the
 * store or, when that is empty, the operation description. Rows are inflated only when no recycled
 * view is offered; their text views are cached in a ViewHolder tag and all three are coloured once
 * with the given text colour. The statements come from a Realm list kept by reference.
 */
package re.touchwa.saporedimare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.realm.RealmList;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.model.Statement;
import re.touchwa.saporedimare.util.Utils;

public class StatementsListAdapter extends BaseAdapter {

    Context mContext;
    RealmList<Statement> statementList = new RealmList<>();
    int textColor;

    public StatementsListAdapter(Context context, RealmList<Statement> list, int textCol) {
        this.mContext = context;
        this.statementList = list;
        textColor = textCol;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        if (statementList == null) {
            return 0;
        } else {
            return statementList.size();
        }
    }

    @Override
    public Statement getItem(int position) {
        return statementList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Statement statement = getItem(position);
        final ViewHolder holder;
        if (convertView != null) {
            // A recycled row keeps the colour set at inflation, and only the texts below change.
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_statement_item, parent, false);
            holder = new ViewHolder();
            holder.statementPoints = (TextView) convertView.findViewById(R.id.statementPoints);
            holder.statementDate = (TextView) convertView.findViewById(R.id.statementDate);
            holder.statementStore = (TextView) convertView.findViewById(R.id.statementStore);

            //TextColor
            holder.statementPoints.setTextColor(textColor);
            holder.statementDate.setTextColor(textColor);
            holder.statementStore.setTextColor(textColor);

            convertView.setTag(holder);
        }

        //TEXT
        String description = statement.getStore();
        // An empty store name falls back to the operation description, so rows not tied to a store
        // still have a label.
        if (description.equalsIgnoreCase("")) {
            description = statement.getOperationDescription();
        }

        String signHolder = "";
        // Points arrive as text, and any value without a minus sign gets a plus: "25" shows as
        // "+25", "0" as "+0", and "-10" stays "-10".
        if (!statement.getPoints().contains("-")) {
            signHolder = "+";
        }

        //Description
        holder.statementPoints.setText(String.format("%1$s%2$s", signHolder, statement.getPoints()));
        // The date is shown as day-month-year separated by dashes.
        holder.statementDate.setText(Utils.formatDateFromStringByFormat(statement.getWhen(), "dd-MM-yyyy"));
        holder.statementStore.setText(description);

        return convertView;
    }

    static class ViewHolder {
        public TextView statementPoints;
        public TextView statementDate;
        public TextView statementStore;
    }
}
