/*
 * Shows the promotions of the intent's content token as ViewPager pages with a circle indicator.
 * The request has the same shape as NewsActivity's: LoyaltyApp_GetContents with the token and two
 * empty strings. On success, exec hands the list to PromotionsPagerAdapter and binds the indicator
 * to the pager.
 */
package re.touchwa.saporedimare.activity.main;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.adapter.PromotionsPagerAdapter;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.customclass.CirclePageIndicator;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.model.News;
import re.touchwa.saporedimare.model.Request;
import re.touchwa.saporedimare.request.TWRAsyncTask;

/**
 * The promotions of the content token in the intent, one page each.
 */
public class PromotionsActivity extends TWRMainActivity implements Closure {
    private TWRAsyncTask asyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);
        setAppToolbar();
        setToolbarTitle(getString(R.string.PROMOTIONS_title));
        setToolbarBackButton();
        setBackgroundImage();

        ArrayList<String> params = new ArrayList<>();
        params.add(getIntent().getStringExtra("contentToken"));
        params.add("");
        params.add("");
        ArrayList<Request> requests = new ArrayList<>();
        requests.add(new Request("LoyaltyApp_GetContents", params));
        asyncTask = new TWRAsyncTask(this, requests, this);
    }

    @Override
    public void exec(Object result) {
        // On error the pager gets no adapter and only the message is shown.
        if (asyncTask.mError) {
            showError(this, asyncTask.errorDescription);
            return;
        }
        // The pager and the indicator both come from activity_promotions.
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Unchecked cast of the result to the promotions list. The adapter is set before the
        // indicator is bound to the pager.
        viewPager.setAdapter(new PromotionsPagerAdapter(getSupportFragmentManager(), this, (ArrayList<News>) result));
        ((CirclePageIndicator) findViewById(R.id.circleIndicator)).setViewPager(viewPager);
    }
}
