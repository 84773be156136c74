/*
 * Builds the dashboard screen: a two-column grid of image tiles in four sizes, plus an optional
 * slider of pages above it, filled either from the app's stored setup or from a tile-refresh
 * request. Creating the view sends requests through TWRAsyncTask with this fragment as the
 * callback. exec then reads the outcome from the stored task and passes the tile and slider arrays
 * to createTiles and createPager. createTiles places each tile by hand in GridLayout, carrying the
 * current row, the column and the cells held by two-row tiles in fields from one tile to the next.
 * Tile cards not flagged as pager start a TWRTileRequests when tapped, and the refresh menu item
 * clears the screen and asks the server for fresh tiles.
 */
package re.touchwa.saporedimare.fragment;

import static android.widget.GridLayout.spec;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import carbon.widget.CardView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.adapter.SliderTilesAdapter;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.common.TWRMainFragment;
import re.touchwa.saporedimare.customclass.CirclePageIndicator;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.model.Request;
import re.touchwa.saporedimare.model.Tile;
import re.touchwa.saporedimare.request.TWRAsyncTask;
import re.touchwa.saporedimare.request.TWRTileRequests;
import re.touchwa.saporedimare.util.SessionManager;
import re.touchwa.saporedimare.util.Utils;

/**
 * Passed as the Closure to every TWRAsyncTask it creates, so request outcomes come back through
 * exec.
 */
public class DashboardFragment extends TWRMainFragment implements Closure {


    /**
     * The slider pager, its page indicator and the card around both; the card is hidden when the
     * slider is turned off.
     */
    ViewPager viewPager;
    CirclePageIndicator circleIndicator;
    CardView viewPagerContainer;

    /**
     * utils and mContext are set in onViewCreated and used by every builder method after that.
     */
    private Utils utils;
    private Context mContext;
    private ScrollView dashboardScrollView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GridLayout gridLayout;

    /**
     * Screen size in pixels, filled in onViewCreated; half its width is the side of a 1x1 tile.
     */
    DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Whether the slider shows; read from setup when the view is created and replaced by the
     * refresh response's value.
     */
    private Boolean showSlider = true;

    /**
     * Grid placement cursor shared across createTiles calls: globalRow is the row being filled,
     * and globalNumber is 1 when column 0 of that row is taken and 0 when placement starts at
     * column 0.
     */
    private int globalRow = 0;
    private int globalNumber = 0;
    /**
     * skipFirstCol means column 0 of the row being filled (or of the next row, while globalNumber
     * is 1) holds the lower half of a two-row 1x2 tile; skipSecondCol means the same for column 1.
     */
    private Boolean skipFirstCol = false;
    private Boolean skipSecondCol = false;

    /**
     * The most recent request task; exec reads its error flag, request type and result from here
     * rather than from its own argument, so each new task replaces the one exec inspects.
     */
    TWRAsyncTask asyncTask;

    /**
     * Badge image path from the setup attachments, appended to the endpoint for every counter
     * badge; it keeps its earlier value when setup has no matching attachment.
     */
    private String badgeImage = "";

    public DashboardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to run and to pass its hasOptionsMenu check, which adds
        // the refresh item.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        utils = Utils.getInstance(mContext);
        ((TWRMainActivity)getActivity()).setToolbarTitle(utils.getStringFromKeyInSetup("Description"));

        updateData();

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        circleIndicator = (CirclePageIndicator) view.findViewById(R.id.circleIndicator);
        viewPagerContainer = (CardView) view.findViewById(R.id.viewPagerContainer);

        dashboardScrollView = (ScrollView) view.findViewById(R.id.dashboard_scrollview);
        gridLayout = (GridLayout) view.findViewById(R.id.gridLayout);
        // Every placement below assumes exactly two columns: a single-column spec is 0 or 1, and
        // wide tiles span 2.
        gridLayout.setColumnCount(2);

        // Fills metrics with the display's pixel size, which sets every tile's width and height.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        utils.initJSONSetup();
        // Boolean.parseBoolean returns true only for "true" in any case, so a missing or different
        // value hides the slider on the setup path.
        showSlider = Boolean.parseBoolean(utils.getStringFromKeyInSetup("showSlider"));


        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresher);
        // Runs only on a pull gesture, which is turned off below; the menu item calls refreshTile
        // in the same way.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("TWRLog","refresh");
                swipeRefreshLayout.setRefreshing(true);
                refreshTile();
            }
        });
        // Turns off the pull gesture but keeps the layout's spinner, which the menu refresh shows
        // and exec and createPager hide through setRefreshing.
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Clears the slider pages and grid tiles, then asks the server for tiles again with the
     * session token; exec rebuilds both from empty when the task's request type is
     * LoyaltyApp_RefreshTile.
     */
    private void refreshTile() {
        viewPager.removeAllViews();
        gridLayout.removeAllViews();

        ArrayList<Request> requests = new ArrayList<>();

        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(SessionManager.getUser().getmToken());
        Request request = new Request("LoyaltyApp_RefreshTile", arguments);
        requests.add(request);

        asyncTask = new TWRAsyncTask(getActivity(), requests, DashboardFragment.this);
    }

    /**
     * Sends the first dashboard requests: the MainPage contents and a tile refresh for the session
     * token. Returns without sending anything when the session has no user, so the grid and slider
     * stay empty.
     */
    private void updateData() {
        if (SessionManager.getUser() == null) {
            return;
        }

        ArrayList<Request> requests = new ArrayList<>();

        ArrayList<String> contentsArguments = new ArrayList<>();
        contentsArguments.add("MainPage");
        contentsArguments.add("");
        contentsArguments.add("");
        Request contentsRequest = new Request("LoyaltyApp_GetContents", contentsArguments);
        contentsRequest.setContentType("MainPage");
        requests.add(contentsRequest);

        ArrayList<String> refreshArguments = new ArrayList<>();
        refreshArguments.add(SessionManager.getUser().getmToken());
        Request refreshRequest = new Request("LoyaltyApp_RefreshTile", refreshArguments);
        requests.add(refreshRequest);

        asyncTask = new TWRAsyncTask(getActivity(), requests, DashboardFragment.this);
    }

    /**
     * Lays tiles into the two-column grid in array order, using the placement fields rather than
     * locals, so state carries between tiles. Callers reset globalRow, globalNumber and the skip
     * flags first if placement should restart at the top.
     */
    private synchronized void createTiles(JSONArray tilesJSONArray) throws JSONException {
        /* LOAD TILES */
        ArrayList<Tile> tiles = new ArrayList<>();
        JSONObject tileJSONObject;
        // Each tile object needs a "type" key, or get throws JSONException; types other than the
        // four sizes are dropped. 1x1 tiles carry no text block, and the other sizes also read the
        // optional "text" object.
        for (int i = 0; i < tilesJSONArray.length(); i++) {
            tileJSONObject = tilesJSONArray.getJSONObject(i);
            if (tileJSONObject.get("type").equals("1x1")) {
                Tile item = new Tile();
                item.setTile(tileJSONObject);
                tiles.add(item);
            } else if (tileJSONObject.get("type").equals("1x2")) {
                Tile item = new Tile();
                item.setTile(tileJSONObject);
                item.setTileText(tileJSONObject.optJSONObject("text"));
                tiles.add(item);
            } else if (tileJSONObject.get("type").equals("2x1")) {
                Tile item = new Tile();
                item.setTile(tileJSONObject);
                item.setTileText(tileJSONObject.optJSONObject("text"));
                tiles.add(item);
            } else if (tileJSONObject.get("type").equals("2x2")) {
                Tile item = new Tile();
                item.setTile(tileJSONObject);
                item.setTileText(tileJSONObject.optJSONObject("text"));
                tiles.add(item);
            }
        }


        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Keeps the badge URL only when the returned attachment really has the badge code, so a
        // lookup that finds nothing leaves badgeImage unchanged.
        JSONObject imageObject = utils.getJSONObjectFromKeyJSONArrayInSetup("attachments", "code", getString(R.string.ATTACHMENT_BadgeTileImage));
        if (imageObject.optString("code").equalsIgnoreCase(getString(R.string.ATTACHMENT_BadgeTileImage))) {
            badgeImage = imageObject.optString("url");
        }

        // Overlay colour behind tile text; when the computed colour is exactly Color.BLACK, it is
        // replaced by translucent white (alpha 0x90 in the #AARRGGBB form).
        JSONObject colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "tileOverlay");
        int color = utils.calculateColorInBaseOfObject(colorObject);
        if (color == Color.BLACK) {
            color = Color.parseColor("#90FFFFFF");
        }
        // Walks the tiles in order and picks a row and column for each from the placement fields;
        // every branch below updates those fields for the next tile.
        for (int i = 0; i < tiles.size(); i++) {
            Tile tile = tiles.get(i);
            if (tile.getType().equals("1x1")) {
                View layoutView = inflater.inflate(R.layout.item_tile_1x1, gridLayout, false);
                layoutView = createTile1x1(layoutView, tile, color);

                GridLayout.LayoutParams param1x1 = new GridLayout.LayoutParams();
                int row, col;
                // Cursor at column 0. If a 1x2 tile's lower half holds column 0 of this row, the
                // tile takes column 1 and the row is done; otherwise it takes column 0 and the
                // cursor moves to column 1. Example: three 1x1 tiles after a reset land at (row 0,
                // col 0), (0, 1) and (1, 0).
                if (globalNumber % 2 == 0) {
                    if (skipFirstCol) {
                        row = globalRow++;
                        col = 1;
                        skipFirstCol = false;
                        globalNumber = 0;
                    } else {
                        row = globalRow;
                        col = 0;
                        globalNumber = 1;
                    }
                } else {
                    // Column 1 of this row is covered by a 1x2 tile, so this tile moves to the
                    // next row: column 1 when a 1x2 covers its column 0 too, else column 0.
                    if (skipSecondCol) {
                        row = ++globalRow;
                        col = 0;
                        skipSecondCol = false;
                        globalNumber = 1;
                        if (skipFirstCol) {
                            col = 1;
                            globalRow++;
                            skipFirstCol = false;
                            globalNumber = 0;
                        }
                    } else {
                        // Column 1 is free, so the tile finishes the row and the cursor moves to
                        // column 0 of the next row.
                        row = globalRow++;
                        col = 1;
                        globalNumber = 0;
                    }
                }
                param1x1.columnSpec = spec(col);
                param1x1.rowSpec = spec(row);
                // Half the screen width on both sides, e.g. 540 by 540 pixels on a screen 1080
                // pixels wide.
                param1x1.width = metrics.widthPixels / 2;
                param1x1.height = metrics.widthPixels / 2;
                param1x1.setGravity(Gravity.TOP | Gravity.START);

                gridLayout.addView(layoutView, param1x1);
            } else if (tile.getType().equals("1x2")) {
                View layoutView = inflater.inflate(R.layout.item_tile_2hx1w, gridLayout, false);
                layoutView = createTile1x2(layoutView, tile, color);

                GridLayout.LayoutParams param1x2 = new GridLayout.LayoutParams();
                int row, col;
                // Cursor at column 0. If column 0 is held by an earlier 1x2 tile, this one takes
                // column 1 and its lower half holds column 1 of the next row. Otherwise it takes
                // column 0, the cursor stays on this row at column 1, and column 0 of the next row
                // is marked as held.
                if (globalNumber % 2 == 0) {
                    if (skipFirstCol) {
                        row = globalRow;
                        skipFirstCol = false;
                        globalRow++;
                        skipSecondCol = true;
                        globalNumber = 0;
                        col = 1;
                    } else {
                        row = globalRow;
                        col = 0;
                        globalNumber = 1;
                        skipFirstCol = true;
                    }
                } else {
                    // Column 1 of this row is held, so placement moves down a row. It goes to
                    // column 1 when column 0 there is also held, which marks column 1 of the row
                    // after; otherwise it goes to column 0, which marks column 0 of the row after.
                    if (skipSecondCol) {
                        globalRow++;
                        if (skipFirstCol) {
                            row = globalRow++;
                            col = 1;
                            skipSecondCol = true;
                            skipFirstCol = false;
                            globalNumber = 0;
                        } else {
                            row = globalRow;
                            col = 0;
                            skipSecondCol = false;
                            skipFirstCol = true;
                            globalNumber = 1;
                        }
                    } else {
                        // Column 1 is free: the tile takes it, and the cursor moves to column 0 of
                        // the next row, whose column 1 it now holds. If column 0 of that row is
                        // also held, the row is full, so the cursor skips it and both marks are
                        // cleared. Example: two 1x2 tiles after a reset fill rows 0 and 1, and the
                        // next tile starts at row 2, column 0.
                        row = globalRow++;
                        col = 1;
                        globalNumber = 0;
                        skipSecondCol = true;

                        if (skipFirstCol) {
                            globalRow++;
                            skipFirstCol = false;
                            skipSecondCol = false;
                        }
                    }
                }

                param1x2.columnSpec = spec(col);
                // Spans two rows: half the screen width wide and a full screen width tall.
                param1x2.rowSpec = spec(row, 2);
                param1x2.width = metrics.widthPixels / 2;
                param1x2.height = metrics.widthPixels;

                gridLayout.addView(layoutView, param1x2);
            } else if (tile.getType().equals("2x1")) {

                // 2x1 tiles span both columns of a single row.
                View layoutView = inflater.inflate(R.layout.item_tile_1x2, gridLayout, false);
                layoutView = createTile2x1(layoutView, tile, color);

                GridLayout.LayoutParams param2x1 = new GridLayout.LayoutParams();
                int row, col;
                // Cursor at column 0; a set mark means part of this row is held by a 1x2 tile's
                // lower half, so the tile moves down one row and the marks are cleared. Only the
                // increment counts in that branch, because row is taken from globalRow just after
                // it.
                if (globalNumber % 2 == 0) {
                    if (skipFirstCol || skipSecondCol) {
                        row = ++globalRow;
                        skipFirstCol = false;
                        skipSecondCol = false;
                    }
                    row = globalRow++;
                    col = 0;
                    globalNumber = 0;
                } else {
                    // Column 0 of this row is taken, so the tile starts on the next row and column
                    // 1 of the current row stays empty; either mark being set moves it one row
                    // further. Example: a 1x1 and then a 2x1 after a reset put the wide tile on
                    // row 1, and the next tile starts on row 2.
                    row = ++globalRow;
                    col = 0;
                    globalNumber = 0;
                    if (skipFirstCol || skipSecondCol) {
                        row = ++globalRow;
                        skipFirstCol = false;
                        skipSecondCol = false;
                    }
                    row = globalRow++;
                }
                param2x1.columnSpec = spec(col, 2);
                param2x1.rowSpec = spec(row);
                // Full screen width wide and half of it tall.
                param2x1.width = metrics.widthPixels;
                param2x1.height = metrics.widthPixels / 2;

                gridLayout.addView(layoutView, param2x1);
            } else if (tile.getType().equals("2x2")) {
                // 2x2 tiles span both columns and two rows; they use the same row choice as 2x1
                // tiles but move the cursor down two rows.
                View layoutView = inflater.inflate(R.layout.item_tile_2x2, gridLayout, false);
                layoutView = createTile2x2(layoutView, tile);

                GridLayout.LayoutParams param2x2 = new GridLayout.LayoutParams();
                int row, col;
                if (globalNumber % 2 == 0) {
                    if (skipFirstCol || skipSecondCol) {
                        row = ++globalRow;
                        skipFirstCol = false;
                        skipSecondCol = false;
                    }
                    row = globalRow;
                    // The cursor skips both rows the tile covers, so the next tile starts at
                    // column 0 below it.
                    globalRow += 2;
                    col = 0;
                    globalNumber = 0;
                } else {
                    row = ++globalRow;
                    col = 0;
                    globalNumber = 0;
                    if (skipFirstCol || skipSecondCol) {
                        row = ++globalRow;
                        skipFirstCol = false;
                        skipSecondCol = false;
                    }
                    row = globalRow;
                    globalRow += 2;
                }
                param2x2.columnSpec = spec(col, 2);
                param2x2.rowSpec = spec(row, 2);
                param2x2.width = metrics.widthPixels;
                // A full-width square, e.g. 1080 by 1080 pixels on a screen 1080 pixels wide.
                param2x2.height = metrics.widthPixels;

                gridLayout.addView(layoutView, param2x2);
            }
        }

        Log.d("TWRLog","finish");
    }

    /**
     * Shows the slider built from sliderArray when showSlider is set and hides its card otherwise;
     * either way it ends the refresh spinner, which is how a successful rebuild stops it.
     */
    private void createPager(JSONArray sliderArray) throws JSONException {
        if (showSlider) {
            viewPagerContainer.setVisibility(View.VISIBLE);
            ArrayList<Tile> tiles = new ArrayList<>();
            JSONObject sliderTileJSONObject;
            for (int i = 0; i < sliderArray.length(); i++) {
                sliderTileJSONObject = sliderArray.getJSONObject(i);
                Tile sliderTile = new Tile();
                sliderTile.setTile(sliderTileJSONObject);
                tiles.add(sliderTile);
            }
            // The child fragment manager nests any fragments the adapter manages under this
            // fragment rather than the activity.
            FragmentManager fragmentManager = getChildFragmentManager();
            SliderTilesAdapter sliderTilesAdapter = new SliderTilesAdapter(fragmentManager, mContext, tiles);

            viewPager.setAdapter(sliderTilesAdapter);
            circleIndicator.setViewPager(viewPager);
            // Keeps every slider page loaded. With no slider tiles the count is 0, below
            // ViewPager's minimum of 1, and ViewPager uses its default instead.
            viewPager.setOffscreenPageLimit(sliderTilesAdapter.getCount());
        }else{
            viewPagerContainer.setVisibility(View.GONE);
        }

        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Fills a 1x1 tile view with its background image, title on the overlay, optional counter
     * badge, click handling and corner radius, and returns the same view it was given.
     */
    private View createTile1x1(View view, final Tile item, int overlayColor){

        ImageView imageView = (ImageView) view.findViewById(R.id.background);
        // Image URLs are the activity's endpoint followed by the tile's image path.
        mImageLoader.displayImage(((TWRMainActivity)getActivity()).getEndpoint() + item.getImage(), imageView);

        TextView titleTextView;
        ImageView badgeImageView;
        TextView numbCounterTextView;
        // A text position containing "t" uses title1 with the bottom badge views; any other value
        // uses title2 with the top ones.
        if (item.getTextPos().contains("t")) {
            titleTextView = (TextView) view.findViewById(R.id.title1);
            badgeImageView = (ImageView) view.findViewById(R.id.imageBottom);
            numbCounterTextView = (TextView) view.findViewById(R.id.numItemTextBottom);
        } else {
            titleTextView = (TextView) view.findViewById(R.id.title2);
            badgeImageView = (ImageView) view.findViewById(R.id.imageTop);
            numbCounterTextView = (TextView) view.findViewById(R.id.numItemTextTop);
        }

        titleTextView.setVisibility(View.VISIBLE);
        // The tile's font size is read as scaled pixels.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getFontSize());

        titleTextView.setTextColor(item.getColor());
        titleTextView.setBackgroundColor(overlayColor);

        // The badge image and counter text are set only for tiles that ask to show their item
        // count.
        if (item.getShowNumberOfItems()) {
            badgeImageView.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(((TWRMainActivity)getActivity()).getEndpoint() + badgeImage, badgeImageView);
            numbCounterTextView.setText(item.getNumberOfItems());
        }

        Utils.generateTextWithCalligraphy(titleTextView, item.getTitle(), item.getFontList());

        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        // Pager tiles get no click listener.
        if(!item.getPager()) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap creates a new TWRTileRequests for this tile, passing this fragment
                    // and the shared utils.
                    new TWRTileRequests(mContext, DashboardFragment.this, item,utils);
                }
            });
        }

        // Exactly "0" gives square corners; any other setup value gives a radius of 15.
        if (utils.getStringFromKeyInSetup("RoundedEdges").equals("0")) {
            cardView.setCornerRadius(0);
        } else {
            cardView.setCornerRadius(15);
        }

        return view;
    }

    /**
     * Same steps as createTile1x1 for a tall tile, adding a subtitle from the tile's text block
     * and putting the overlay colour on the whole text container rather than on the title alone.
     */
    private View createTile1x2(View view, final Tile item, int overlayColor){

        ImageView imageView = (ImageView) view.findViewById(R.id.background);
        mImageLoader.displayImage(((TWRMainActivity)getActivity()).getEndpoint() + item.getImage(), imageView);

        RelativeLayout textContainer;
        TextView titleTextView, subtitleTextView;
        ImageView badgeImageView;
        TextView numbCounterTextView;
        if (item.getTextPos().contains("t")) {
            textContainer = (RelativeLayout) view.findViewById(R.id.container1);
            titleTextView = (TextView) view.findViewById(R.id.titleTop1);
            subtitleTextView = (TextView) view.findViewById(R.id.subtitleTop1);
            badgeImageView = (ImageView) view.findViewById(R.id.imageBottom);
            numbCounterTextView = (TextView) view.findViewById(R.id.numItemTextBottom);
        } else {
            textContainer = (RelativeLayout) view.findViewById(R.id.container2);
            titleTextView = (TextView) view.findViewById(R.id.titleTop2);
            subtitleTextView = (TextView) view.findViewById(R.id.subtitleTop2);
            badgeImageView = (ImageView) view.findViewById(R.id.imageTop);
            numbCounterTextView = (TextView) view.findViewById(R.id.numItemTextTop);
        }

        textContainer.setVisibility(View.VISIBLE);
        textContainer.setBackgroundColor(overlayColor);

        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getFontSize());
        titleTextView.setTextColor(item.getColor());
        Utils.generateTextWithCalligraphy(titleTextView, item.getTitle(), item.getFontList());

        // The subtitle uses the text block's own size, colour and fonts.
        subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextFontSize());
        subtitleTextView.setTextColor(item.getTextColor());
        Utils.generateTextWithCalligraphy(subtitleTextView, item.getTextValue(), item.getTextFontList());

        if (item.getShowNumberOfItems()) {
            badgeImageView.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(((TWRMainActivity)getActivity()).getEndpoint() + badgeImage, badgeImageView);
            numbCounterTextView.setText(item.getNumberOfItems());
        }

        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        if(!item.getPager()) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new TWRTileRequests(mContext, DashboardFragment.this, item,utils);
                }
            });
        }

        if (utils.getStringFromKeyInSetup("RoundedEdges").equals("0")) {
            cardView.setCornerRadius(0);
        } else {
            cardView.setCornerRadius(15);
        }

        return view;
    }

    /**
     * Wide-tile builder: the text position is tested for "l" rather than "t", and a tile with no
     * text value switches to a title-only container.
     */
    private View createTile2x1(View view, final Tile item, int overlayColor){

        ImageView imageView = (ImageView) view.findViewById(R.id.background);
        mImageLoader.displayImage(((TWRMainActivity)getActivity()).getEndpoint() + item.getImage(), imageView);

        RelativeLayout textContainer;
        TextView titleTextView, subtitleTextView;
        ImageView badgeImageView;
        TextView numbCounterTextView;
        if (item.getTextPos().contains("l")) {
            textContainer = (RelativeLayout) view.findViewById(R.id.container1);
            titleTextView = (TextView) view.findViewById(R.id.titleTop1);
            subtitleTextView = (TextView) view.findViewById(R.id.subtitleTop1);
            badgeImageView = (ImageView) view.findViewById(R.id.imageBottom);
            numbCounterTextView = (TextView) view.findViewById(R.id.numItemTextBottom);
        } else {
            textContainer = (RelativeLayout) view.findViewById(R.id.container2);
            titleTextView = (TextView) view.findViewById(R.id.titleTop2);
            subtitleTextView = (TextView) view.findViewById(R.id.subtitleTop2);
            badgeImageView = (ImageView) view.findViewById(R.id.imageTop);
            numbCounterTextView = (TextView) view.findViewById(R.id.numItemTextTop);
        }

        // TextUtils.isEmpty is true for null or "", so such tiles get container3 with a title
        // only, no subtitle, and the bottom set of badge views.
        if (TextUtils.isEmpty(item.getTextValue())) {
            textContainer = (RelativeLayout) view.findViewById(R.id.container3);
            titleTextView = (TextView) view.findViewById(R.id.titleTop3);
            subtitleTextView = null;
            badgeImageView = (ImageView) view.findViewById(R.id.imageBottom);
            numbCounterTextView = (TextView) view.findViewById(R.id.numItemTextBottom);

            // Moves the badge's parent container from the top edge to the bottom edge of its
            // RelativeLayout parent; addRule with 0 removes the top alignment.
            RelativeLayout badgeContainer = (RelativeLayout) badgeImageView.getParent();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) badgeContainer.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            badgeContainer.setLayoutParams(params);
        }

        textContainer.setVisibility(View.VISIBLE);
        textContainer.setBackgroundColor(overlayColor);

        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getFontSize());
        titleTextView.setTextColor(item.getColor());
        Utils.generateTextWithCalligraphy(titleTextView, item.getTitle(), item.getFontList());

        // Null only in the title-only case above.
        if(subtitleTextView != null) {
            subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextFontSize());
            subtitleTextView.setTextColor(item.getTextColor());
            Utils.generateTextWithCalligraphy(subtitleTextView, item.getTextValue(), item.getTextFontList());
        }

        if (item.getShowNumberOfItems()) {
            badgeImageView.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(((TWRMainActivity)getActivity()).getEndpoint() + badgeImage, badgeImageView);
            numbCounterTextView.setText(item.getNumberOfItems());
        }

        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        if(!item.getPager()) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new TWRTileRequests(mContext, DashboardFragment.this, item,utils);
                }
            });
        }

        if (utils.getStringFromKeyInSetup("RoundedEdges").equals("0")) {
            cardView.setCornerRadius(0);
        } else {
            cardView.setCornerRadius(15);
        }

        return view;
    }

    /**
     * Large tile: only the background image, a counter badge at the top, click handling and
     * corners; it takes no overlay colour and sets no title.
     */
    private View createTile2x2(View view, final Tile item){

        ImageView imageView = (ImageView) view.findViewById(R.id.background);
        mImageLoader.displayImage(((TWRMainActivity)getActivity()).getEndpoint() + item.getImage(), imageView);

        ImageView badgeImageView;
        TextView numbCounterTextView;
        badgeImageView = (ImageView) view.findViewById(R.id.imageTop);
        numbCounterTextView = (TextView) view.findViewById(R.id.numItemTextTop);

        if (item.getShowNumberOfItems()) {
            badgeImageView.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(((TWRMainActivity)getActivity()).getEndpoint() + badgeImage, badgeImageView);
            // findViewById returns null when the layout has no such view, so the counter is set
            // only when it is found.
            if(numbCounterTextView != null)
                numbCounterTextView.setText(item.getNumberOfItems());
        }

        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        if(!item.getPager()) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new TWRTileRequests(mContext, DashboardFragment.this, item, utils);
                }
            });
        }

        if (utils.getStringFromKeyInSetup("RoundedEdges").equals("0")) {
            cardView.setCornerRadius(0);
        } else {
            cardView.setCornerRadius(15);
        }

        return view;
    }

    /* ACTIONBAR METHOD */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // True once setHasOptionsMenu(true) has run in onCreate.
        if (hasOptionsMenu()) {
            inflater.inflate(R.menu.refresh_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item shows the spinner by hand, since the pull gesture is off, and reloads
        // the tiles; the superclass result is returned for every item, this one included.
        if (item.getItemId() == R.id.refreshDashboard) {
            Log.d("TWRLog","refresh");
            swipeRefreshLayout.setRefreshing(true);
            refreshTile();
        }
        return super.onOptionsItemSelected(item);
    }
    /* END ACTIONBAR METHOD */

    @Override
    public void exec(Object result) {
        // A failed task shows the generic error and stops the spinner without rebuilding anything,
        // so after a menu refresh the grid stays cleared.
        if (asyncTask.mError) {
            ((TWRMainActivity)getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
            swipeRefreshLayout.setRefreshing(false);
        } else {

            // Refresh results carry the tiles, slider tiles and showSlider in the response; any
            // other request type rebuilds from the stored setup instead.
            if(asyncTask.requestType.equalsIgnoreCase("LoyaltyApp_RefreshTile")){
                JSONObject resultJSONObject = (JSONObject)asyncTask.finalValue;
                try {
                    // The placement state is reset here, so the grid is laid out again from row
                    // 0, column 0 with no 1x2 tile pending from the previous layout.
                    globalRow = 0;
                    globalNumber = 0;
                    skipFirstCol = false;
                    skipSecondCol = false;
                    // A missing showSlider key defaults to "true", so the slider shows unless the
                    // response turns it off.
                    showSlider = Boolean.parseBoolean(resultJSONObject.optString("showSlider", "true"));
                    createTiles(resultJSONObject.optJSONArray("tiles"));
                    // getJSONArray throws JSONException when sliderTiles is missing, which ends in
                    // the catch below after the grid has already been built.
                    createPager(resultJSONObject.getJSONArray("sliderTiles"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((TWRMainActivity)getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
                    swipeRefreshLayout.setRefreshing(false);
                }
            }else {
                // Setup path: tiles are laid out only when homePageType is exactly "tile";
                // otherwise the screen stays as it was created.
                if (utils.getStringFromKeyInSetup("homePageType").equals("tile")) {
                    try {
                        // Reads the tile and slider arrays from setup rather than from the task
                        // result, and places tiles from the placement fields as they stand.
                        createTiles(utils.getJSONArrayFromKeyInSetup("tiles"));
                        createPager(utils.getJSONArrayFromKeyInSetup("sliderTiles"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((TWRMainActivity)getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
                    }
                }
            }

            // Posted to the UI thread's queue, so the scroll back to the top runs after this call
            // returns rather than during it.
            dashboardScrollView.post(new Runnable() {
                public void run() {
                    dashboardScrollView.scrollTo(0, 0);
                }
            });
            viewPager.requestFocus();
        }
    }
}
