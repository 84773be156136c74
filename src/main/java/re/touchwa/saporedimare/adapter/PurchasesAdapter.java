/*
 * Builds the rows of a purchase history list and turns taps on them into links. Each row shows a
 * product name, an image and a formatted purchase date, plus a recipe entry that is visible only
 * when the purchase has a recipe link. Tapping the product area opens the details link and tapping
 * the recipe entry opens the recipe link. Both go through openLink, which tries a Custom Tab
 * themed with the setup's background colour and falls back to a plain view intent. The ImageLoader
 * and the hosting Fragment come from the caller, and the Fragment must be attached to an activity
 * whenever a link is opened.
 */
package re.touchwa.saporedimare.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.activity.extra.PdfViewerActivity;
import re.touchwa.saporedimare.cache.ImageLoader;
import re.touchwa.saporedimare.model.Purchase;
import re.touchwa.saporedimare.util.Utils;

public class PurchasesAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<Purchase> list = new ArrayList<>();
    ImageLoader mImageLoader;
    /**
     * Supplies the activity that starts links and the resources used to colour the Custom Tab
     * toolbar.
     */
    Fragment fragment;
    Utils utils;

    public PurchasesAdapter(Context context, ArrayList<Purchase> list, ImageLoader imageLoader, Fragment fragment, Utils utils) {
        this.mContext = context;
        this.list = list;
        this.mImageLoader = imageLoader;
        this.fragment = fragment;
        this.utils = utils;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Purchase getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Purchase purchase = getItem(position);

        int textColor;
        // The colour is looked up on every call but applied only to a newly inflated row. If the
        // setup lacks the entry or it cannot be parsed, black is used.
        try {
            JSONObject colorKey = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            textColor = utils.calculateColorInBaseOfObject(colorKey);
        } catch (JSONException e) {
            e.printStackTrace();
            textColor = Color.BLACK;
        }

        final ViewHolder holder;
        // Recycled rows keep the text colours that were set when they were inflated.
        if(convertView != null){
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_purchase_item, parent, false);
            holder = new ViewHolder();

            holder.topContainer = convertView.findViewById(R.id.topContainer);
            holder.separator = convertView.findViewById(R.id.separator);
            holder.productName = (TextView) convertView.findViewById(R.id.productName);
            holder.productImage = (ImageView) convertView.findViewById(R.id.productImage);
            holder.purchaseDate = (TextView) convertView.findViewById(R.id.purchaseDate);
            holder.recipeContainer = (LinearLayout) convertView.findViewById(R.id.recipeContainer);
            holder.recipeText = (TextView) convertView.findViewById(R.id.recipeText);
            holder.recipeArrow = (ImageView) convertView.findViewById(R.id.recipeArrow);

            holder.productName.setTextColor(textColor);
            holder.recipeText.setTextColor(textColor);
            holder.recipeArrow.setColorFilter(textColor);

            convertView.setTag(holder);
        }

        //TEXT
        holder.productName.setText(purchase.getProduct());
        // The date is rendered as day/month/year and inserted into the localised PURCHASES_date
        // template.
        String dateString = Utils.formatDateFromStringByFormat(purchase.getWhen(), "dd/MM/yyyy");
        holder.purchaseDate.setText(String.format(mContext.getString(R.string.PURCHASES_date), dateString));

        // Listeners are set again on every call, because a recycled row would otherwise open the
        // links of the purchase it showed before. Each closure captures the purchase at this
        // position.
        holder.topContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty details link makes the tap do nothing.
                if (!purchase.getProductDetails().equalsIgnoreCase("")){
                    openLink(purchase.getProductDetails());
                }
            }
        });

        // The separator, the image and the date repeat the top container's handler, so a tap
        // anywhere in the product area behaves the same way.
        holder.separator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!purchase.getProductDetails().equalsIgnoreCase("")){
                    openLink(purchase.getProductDetails());
                }
            }
        });

        holder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!purchase.getProductDetails().equalsIgnoreCase("")){
                    openLink(purchase.getProductDetails());
                }
            }
        });

        holder.purchaseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!purchase.getProductDetails().equalsIgnoreCase("")){
                    openLink(purchase.getProductDetails());
                }
            }
        });

        holder.recipeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No empty check is needed here, because the container is hidden below whenever
                // the recipe link is empty.
                openLink(purchase.getProductRecipe());
            }
        });

        //Recipe
        if (purchase.getProductRecipe().equalsIgnoreCase("")) {
            // INVISIBLE rather than GONE keeps the space the recipe entry takes in the layout.
            holder.recipeContainer.setVisibility(View.INVISIBLE);
        } else {
            holder.recipeContainer.setVisibility(View.VISIBLE);
        }

        //Images
        if (purchase.getImage().equalsIgnoreCase("")) {
            // An empty image path shows the bundled placeholder; any other path is loaded as a
            // complete URL exactly as given, with no Router step.
            holder.productImage.setImageResource(R.drawable.placeholder_saporedimare_black);
        } else {
            String imageUrl = purchase.getImage();
            mImageLoader.displayImageCompleteUrl(imageUrl, holder.productImage);
        }

        return convertView;
    }

    //Open them via our pdf reader
    private void showLink(String url) {
        if(!url.contains("http")) {
            url = "http://" + url;
        }
        String[] splittedUrl = url.split("/");
        String filename = splittedUrl[splittedUrl.length - 1];

        Bundle args = new Bundle();
        args.putString("FILE_URL", url);
        args.putString("FILE_NAME", filename);

        Intent i = new Intent(fragment.getActivity(), PdfViewerActivity.class);
        i.putExtras(args);
        fragment.getActivity().startActivity(i);
    }

    //Open them via CustomTabs
    private void openLink(String url) {
        if(!url.contains("http")) {
            url = "http://" + url;
        }
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        // This is the default toolbar colour. It is replaced below only when the setup entry found
        // really has the code "background"; a JSONException leaves the default.
        int toolbarColor = fragment.getResources().getColor(R.color.colorPrimary);
        try {
            JSONObject colorKey = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            if (colorKey.optString("code").equalsIgnoreCase("background")) {
                toolbarColor = utils.calculateColorInBaseOfObject(colorKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.setToolbarColor(toolbarColor);
        builder.setShowTitle(true);
        // Sets the slide animations for entering and leaving the tab, played against the
        // fragment's activity.
        builder.setStartAnimations(fragment.getActivity(), R.anim.twr_slide_in_right, R.anim.twr_slide_out_left);
        builder.setExitAnimations(fragment.getActivity(), R.anim.twr_slide_in_left, R.anim.twr_slide_out_right);

        CustomTabsIntent customTabsIntent = builder.build();

        try {
            // Throws ActivityNotFoundException when nothing can handle the Custom Tab. In that
            // case a plain ACTION_VIEW intent in a new task is tried, and if that also throws, the
            // exception is caught and nothing opens.
            customTabsIntent.launchUrl(fragment.getActivity(), Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.getActivity().startActivity(i);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Caches one row's child views, found once per inflated row.
     */
    static class ViewHolder {
        TextView productName;
        ImageView productImage;
        TextView purchaseDate;
        LinearLayout recipeContainer;
        TextView recipeText;
        ImageView recipeArrow;
        RelativeLayout topContainer;
        View separator;
    }
}
