/*
 * Lists the news of the intent's content token. onCreate sends LoyaltyApp_GetContents with the
 * token and two empty strings. On success, exec sets NewsListAdapter on the list and wires each
 * row to open NewsDetailActivity with that News under "NEWS", the key that activity reads.
 */
package re.touchwa.saporedimare.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.adapter.NewsListAdapter;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.model.News;
import re.touchwa.saporedimare.model.Request;
import re.touchwa.saporedimare.request.TWRAsyncTask;

/**
 * The news of the content token in the intent; a tap opens the news.
 */
public class NewsActivity extends TWRMainActivity implements Closure {
    private TWRAsyncTask asyncTask;
    private ListView newsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        setAppToolbar();
        setToolbarTitle(getString(R.string.NEWS_title));
        setToolbarBackButton();
        setBackgroundImage();
        newsList = (ListView) findViewById(R.id.newsList);

        ArrayList<String> params = new ArrayList<>();
        params.add(getIntent().getStringExtra("contentToken"));
        // The two empty strings fill the request's remaining parameters; PromotionsActivity sends
        // the same three.
        params.add("");
        params.add("");
        ArrayList<Request> requests = new ArrayList<>();
        requests.add(new Request("LoyaltyApp_GetContents", params));
        asyncTask = new TWRAsyncTask(this, requests, this);
    }

    @Override
    public void exec(Object result) {
        // On error the list stays empty and only the message is shown.
        if (asyncTask.mError) {
            showError(this, asyncTask.errorDescription);
            return;
        }
        // Unchecked cast. The click listener relies on list positions matching this ArrayList.
        final ArrayList<News> news = (ArrayList<News>) result;
        // Rows are drawn with the setup's "text" colour.
        newsList.setAdapter(new NewsListAdapter(this, news, utils, utils.getParsedColorByCode("text")));
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
                // NewsDetailActivity reads this back with getSerializableExtra under the same key.
                intent.putExtra("NEWS", news.get(position));
                startActivity(intent);
            }
        });
    }
}
