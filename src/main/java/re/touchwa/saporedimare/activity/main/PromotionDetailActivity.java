package re.touchwa.saporedimare.activity.main;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.model.News;

/**
 * The promotion in the "PROMOTION" extra, shown as a news.
 */
public class PromotionDetailActivity extends NewsDetailActivity {

    @Override
    protected void setContent() {
        setToolbarTitle(getString(R.string.PROMOTIONS_title));
        show((News) getIntent().getSerializableExtra("PROMOTION"));
    }
}
