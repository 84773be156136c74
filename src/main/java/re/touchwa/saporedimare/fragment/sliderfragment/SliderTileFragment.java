/*
 * One page of the tile slider: the Tile under "tile" drawn as image and title using the tile's own
 * colour, size and fonts. A tap hands the tile to TWRTileRequests, which runs its command.
 */
package re.touchwa.saporedimare.fragment.sliderfragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.common.TWRMainFragment;
import re.touchwa.saporedimare.model.Tile;
import re.touchwa.saporedimare.request.TWRTileRequests;
import re.touchwa.saporedimare.util.Utils;

/**
 * One slider page: the tile under the argument "tile", its image and title; a tap runs its action.
 */
public class SliderTileFragment extends TWRMainFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slider_tile, container, false);
        // The argument must be present; a null tile fails on getImage below.
        final Tile tile = (Tile) getArguments().getSerializable("tile");

        setImageFromCacheOrLoad((ImageView) view.findViewById(R.id.sliderImage), tile.getImage());
        TextView titleTextView = (TextView) view.findViewById(R.id.sliderTitle);
        titleTextView.setTextColor(tile.getColor());
        // The tile's fontSize is taken as scaled pixels, so 16 follows the user's text-size
        // setting.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tile.getFontSize());
        // The title is set through this helper with the tile's font list rather than by setText.
        Utils.generateTextWithCalligraphy(titleTextView, tile.getTitle(), tile.getFontList());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new TWRTileRequests for the tile, with this fragment passed
                // as its fragment.
                new TWRTileRequests(getActivity(), SliderTileFragment.this, tile, Utils.getInstance(getActivity()));
            }
        });
        return view;
    }
}
