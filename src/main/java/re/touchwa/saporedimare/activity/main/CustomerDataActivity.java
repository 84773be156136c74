/*
 * Base for screens that fetch the customer's data with a single request. A subclass calls
 * setScreen to build the shared layout, then request with a method name. exec gets the result back
 * and passes it to the subclass's show, unless the task reports an error. The showList methods put
 * a ListFragment into detail_container, either with an adapter the caller supplies or with text
 * rows that can open a detail screen on tap.
 */
package re.touchwa.saporedimare.activity.main;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.model.Request;
import re.touchwa.saporedimare.request.TWRAsyncTask;
import re.touchwa.saporedimare.util.SessionManager;

/**
 * A screen of the customer's data: one request with the customer's token, then show() or the
 * server's error.
 */
public abstract class CustomerDataActivity extends TWRMainActivity implements Closure {
    /**
     * The task of the latest request. exec reads its error flag, and each call to request replaces
     * it.
     */
    TWRAsyncTask asyncTask;

    void setScreen(int title) {
        // activity_fidelity_pager provides detail_container, which later receives the lists or the
        // gift-card pager.
        setContentView(R.layout.activity_fidelity_pager);
        setAppToolbar();
        setToolbarTitle(getString(title));
        setBackgroundImage();
        setToolbarBackButton();
    }

    void request(String method, String... more) {
        ArrayList<String> params = new ArrayList<>();
        // The customer's token is always the first parameter and the extras follow in order; for
        // example, request("LoyaltyApp_AddCoupon", code) sends [token, code].
        params.add(SessionManager.getUser().getmToken());
        params.addAll(Arrays.asList(more));
        ArrayList<Request> requests = new ArrayList<>();
        requests.add(new Request(method, params));
        asyncTask = new TWRAsyncTask(this, requests, this);
    }

    @Override
    public void exec(Object result) {
        if (asyncTask.mError) showError(this, asyncTask.errorDescription);
        else show(result);
    }

    abstract void show(Object result);

    ListFragment showList(ListFragment list, ListAdapter adapter) {
        list.setListAdapter(adapter);
        // commitNow runs the transaction at once, so the fragment's list view exists when the
        // caller sets a click listener. Allowing state loss lets it run even if the result arrives
        // after the state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.detail_container, list).commitNowAllowingStateLoss();
        return list;
    }

    /**
     * The rows in the setup's text colour; a tap opens target with the row's item under key.
     */
    void showList(List<String> rows, final List<? extends Serializable> items, final Class<?> target, final String key) {
        ListFragment list = showList(new ListFragment(), new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // Each row gets the setup's "text" colour every time it is drawn, including rows
                // that are reused.
                row.setTextColor(utils.getParsedColorByCode("text"));
                return row;
            }
        });
        // With a null target the rows are plain text, and items and key are not used.
        if (target != null) {
            list.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // items.get(position) requires items to line up with rows one to one.
                    startActivity(new Intent(CustomerDataActivity.this, target).putExtra(key, items.get(position)));
                }
            });
        }
    }
}
