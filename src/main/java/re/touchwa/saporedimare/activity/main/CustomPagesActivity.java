/*
 * Reuses the news detail screen for a server page. onCreate calls setContent, which here sends
 * LoyaltyApp_Getpage with the intent's content token instead of reading an extra. exec then puts
 * the page title in the toolbar and fills the body through show.
 */
package re.touchwa.saporedimare.activity.main;

import android.view.View;

import java.util.ArrayList;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.model.News;
import re.touchwa.saporedimare.model.Request;
import re.touchwa.saporedimare.request.TWRAsyncTask;

/**
 * The custom page of the content token in the intent, loaded from the server: its title in the
 * toolbar, its HTML text below.
 */
public class CustomPagesActivity extends NewsDetailActivity implements Closure {
    private TWRAsyncTask asyncTask;

    @Override
    protected void setContent() {
        ArrayList<String> params = new ArrayList<>();
        // The only parameter is the content token; no customer token is sent.
        params.add(getIntent().getStringExtra("contentToken"));
        Request request = new Request("LoyaltyApp_Getpage", params);
        request.setContentType("CustomPages");
        ArrayList<Request> requests = new ArrayList<>();
        requests.add(request);
        asyncTask = new TWRAsyncTask(this, requests, this);
    }

    @Override
    public void exec(Object result) {
        // On error the page views stay as the layout has them, and only the message appears.
        if (asyncTask.mError) {
            showError(this, asyncTask.errorDescription);
            return;
        }
        News page = (News) result;
        setToolbarTitle(page.getTitle());
        show(page);
        // Hidden after show, which has just set newsTitle, so the title appears only in the
        // toolbar.
        findViewById(R.id.newsTitle).setVisibility(View.GONE);
    }
}
