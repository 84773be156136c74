/*
 * Shows one News item: its image, title and HTML text. onCreate builds the shared frame and then
 * calls setContent, which subclasses override to choose the source. PromotionDetailActivity reads
 * a different extra, and CustomPagesActivity fetches a page and calls show when it arrives.
 */
package re.touchwa.saporedimare.activity.main;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.cache.ImageLoader;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.customclass.TWRWebView;
import re.touchwa.saporedimare.model.News;

/**
 * The news in the "NEWS" extra: image, title and HTML text. The other content screens show theirs
 * through setContent.
 */
public class NewsDetailActivity extends TWRMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        setAppToolbar();
        setToolbarBackButton();
        setBackgroundImage();
        // Called last so that an override can rely on the layout and toolbar already being in
        // place.
        setContent();
    }

    protected void setContent() {
        setToolbarTitle(getString(R.string.NEWS_title));
        show((News) getIntent().getSerializableExtra("NEWS"));
    }

    protected void show(News news) {
        // An empty image URL skips the loader, leaving the image view as the layout defines it.
        if (!news.getImageUrl().isEmpty()) {
            new ImageLoader(this).displayImage(news.getImageUrl(), (ImageView) findViewById(R.id.newsImage));
        }
        TextView title = (TextView) findViewById(R.id.newsTitle);
        // The title uses the setup colour "textColor", while the lists use "text".
        title.setTextColor(utils.getParsedColorByCode("textColor"));
        title.setText(news.getTitle());
        ((TWRWebView) findViewById(R.id.textContent)).loadDataWithBaseURL(null, news.getText(), "text/html; charset=UTF-8", "UTF-8", null);
    }
}
