/*
 * Supplies the rows of a news list, where each row shows one News item's list image and title over
 * a translucent band. The list passed in is kept by reference and read by position. getView
 * inflates a row only when no recycled view is offered, and caches its child views in a ViewHolder
 * stored as the view's tag. Images go through an ImageLoader created in the constructor, and image
 * paths are first turned into full URLs by the Router.
 */
package re.touchwa.saporedimare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.cache.ImageLoader;
import re.touchwa.saporedimare.model.News;
import re.touchwa.saporedimare.util.Router;
import re.touchwa.saporedimare.util.Utils;

public class NewsListAdapter extends BaseAdapter {
    protected ImageLoader mImageLoader;
    Context mContext;
    List<News> newsList = new ArrayList<>();
    Utils utils;
    /**
     * Applied to every title once, when a row is inflated, because it does not change from item to
     * item.
     */
    private int textColor;

    public NewsListAdapter(Context context, List<News> newsList, Utils utils, int textColor) {
        this.mContext = context;
        this.newsList = newsList;
        this.utils = utils;
        this.textColor = textColor;
        // Runs from the constructor so that mImageLoader exists before the first getView; because
        // the method is protected, a subclass can supply its own loader here.
        setImageLoader();
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list instead of failing.
        if (newsList == null) {
            return 0;
        } else {
            return newsList.size();
        }
    }

    @Override
    public News getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        News news = getItem(position);
        final ViewHolder holder;
        // A recycled row already carries its ViewHolder in the tag, so its styling is kept and
        // only the item data below is rewritten.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_news_item, parent, false);
            holder = new ViewHolder();
            holder.newsImage = (ImageView) convertView.findViewById(R.id.newsImage);
            holder.newsTitle = (TextView) convertView.findViewById(R.id.newsTitle);
            holder.titleContainer = (RelativeLayout) convertView.findViewById(R.id.titleContainer);

            //Set text color
            holder.newsTitle.setTextColor(textColor);

            //Set title background color
            int backgroundColor = utils.getParsedColorByCode("background");
            // An alpha of 78 out of 255 makes the setup's background colour about 31% opaque
            // behind the title.
            holder.titleContainer.setBackgroundColor(ColorUtils.setAlphaComponent(backgroundColor, 78));

            convertView.setTag(holder);
        }

        //Load Images
        if (!news.getListImageUrl().equalsIgnoreCase("")) {
            // The list image path must be non-null. A non-empty path is handed to the Router,
            // which builds the URL that is actually loaded.
            String imagesUrl = Router.getInstance(mContext).getImageUrl(news.getListImageUrl());
            setImageFromCacheOrLoad(holder.newsImage, imagesUrl);
        } else {
            // A recycled row still shows its previous item's image.
            holder.newsImage.setImageDrawable(null);
        }
        //TEXT
        holder.newsTitle.setText(news.getTitle());

        return convertView;
    }

    protected void setImageLoader() {
        this.mImageLoader = new ImageLoader(mContext);
    }

    protected void setImageFromCacheOrLoad(ImageView imageView, String url) {
        // Skips an empty URL and the literal text "null" in any letter case, so the loader is only
        // asked for other addresses.
        if (!url.equalsIgnoreCase("null") && !url.isEmpty()) {
            mImageLoader.displayImage(url, imageView);
        }
    }

    /**
     * Holds one row's child views so that findViewById runs once per inflated row rather than on
     * every scroll.
     */
    static class ViewHolder {
        public ImageView newsImage;
        public TextView newsTitle;
        public RelativeLayout titleContainer;
    }
}
