/*
 * One page of the promotions pager: the News under "PROMOTION" drawn as image and title with setup
 * colours. A tap anywhere opens PromotionDetailActivity with the same News.
 */
package re.touchwa.saporedimare.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.activity.main.PromotionDetailActivity;
import re.touchwa.saporedimare.common.TWRMainFragment;
import re.touchwa.saporedimare.model.News;
import re.touchwa.saporedimare.util.Utils;

/**
 * One promotions page: the promotion's image and title; a tap opens the promotion.
 */
public class PromotionPagerItemFragment extends TWRMainFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotion_item, container, false);
        // The argument must be present; a null promotion fails on the first getter below.
        final News promotion = (News) getArguments().getSerializable("PROMOTION");
        Utils utils = Utils.getInstance(getActivity());

        // Uses the full imageUrl, not listImageUrl.
        setImageFromCacheOrLoad((ImageView) view.findViewById(R.id.newsImage), promotion.getImageUrl());
        // The title uses the "text" colour over the "background" colour at alpha 78 of 255, about
        // 31% opaque.
        TextView title = (TextView) view.findViewById(R.id.newsTitle);
        title.setText(promotion.getTitle());
        title.setTextColor(utils.getParsedColorByCode("text"));
        // The same translucent band as the news list's titles.
        title.setBackgroundColor(ColorUtils.setAlphaComponent(utils.getParsedColorByCode("background"), 78));

        // The listener is on the page root, so the whole page is tappable.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PromotionDetailActivity.class);
                // The News is passed whole as a Serializable extra.
                intent.putExtra("PROMOTION", promotion);
                startActivity(intent);
            }
        });
        return view;
    }
}
