/*
 * Shows the stores near the user's last known location on an embedded Google map and in a list
 * below it, and opens store details on request. Once the map is ready, a proximity request is
 * sent. Its completion arrives in exec, which downloads the two pin images one after the other and
 * only then draws up to five markers and fills the list through refreshView. Tapping a marker's
 * info window, a list row or a search result sends a details request, and exec hands that result
 * to the host activity through Callbacks. Every request shares the asyncTask field, so exec and
 * refreshView read whichever request was started last.
 */
package re.touchwa.saporedimare.fragment.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.activity.main.StoresActivity;
import re.touchwa.saporedimare.adapter.StoresListAdapter;
import re.touchwa.saporedimare.adapter.StoresSearchAdapter;
import re.touchwa.saporedimare.cache.BitmapMemCache;
import re.touchwa.saporedimare.common.TWRLocationFragment;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.customclass.TWRButtonAsCardView;
import re.touchwa.saporedimare.customclass.WorkaroundMapFragment;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.model.Request;
import re.touchwa.saporedimare.model.Store;
import re.touchwa.saporedimare.model.StoreDetail;
import re.touchwa.saporedimare.request.TWRAsyncTask;
import re.touchwa.saporedimare.util.SessionManager;
import re.touchwa.saporedimare.util.TWRRequestQueue;
import re.touchwa.saporedimare.util.Utils;

/**
 * Acts as its own map, info-window and Closure callback, so exec is the single entry point for
 * every TWRAsyncTask started here.
 */
public class StoresFragment extends TWRLocationFragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, Closure
{
    /**
     * Callbacks that do nothing, installed while no activity is attached, so a details result
     * arriving after onDetach goes nowhere.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void showStoreDetail(Store store, StoreDetail storeDetail) {}
    };

    private Callbacks mCallbacks = sCallbacks;

    Context mContext;
    private MaterialDialog mProgressBar;
    private static final float[] MILANO = {45.453964F, 8.8479805F};

    GoogleMap mMap;
    View rootView;
    LayoutInflater layoutInflater;
    /**
     * Last proximity result in server order. Its first element is treated as the nearest store,
     * and it is the base that the search dialog filters.
     */
    ArrayList<Store> list = new ArrayList<Store>();
    /**
     * The stores the search dialog filters; reset to list before each text change.
     */
    ArrayList<Store> mStores = new ArrayList<Store>();
    /**
     * Set by refreshView only when the first store of the result has a non-zero latitude; stays
     * null until then, which the open-on-the-map button checks.
     */
    Store nearestStore;
    Store mStore;

    /**
     * The most recently started request; each new request overwrites it, and exec reads its error
     * flag, type and value.
     */
    TWRAsyncTask asyncTask;
    private String nearestPin;
    private String normalPin;
    /**
     * Scaled pin bitmaps; while null, refreshView uses the bundled drawables instead.
     */
    private Bitmap nearestBitmap;
    private Bitmap normalBitmap;
    /**
     * Becomes true once the normal pin has been requested, so the nearest pin's responses start
     * that request only once; it is never reset.
     */
    private Boolean normalRequest = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Keeps this instance, with its lists, pins and flags, across configuration changes, so
        // onCreate and the pin lookup run once per instance.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        try {
            // Each pin URL is the endpoint plus the url of the matching setup attachment; when the
            // attachment has no url, the result equals the bare endpoint, which the checks below
            // detect.
            JSONObject nearestPinAttachment = utils.getJSONObjectFromKeyJSONArrayInSetup("attachments", "code", getString(R.string.ATTACHMENT_PinNearestStoreImage));
            nearestPin = ((TWRMainActivity) getActivity()).getEndpoint() + nearestPinAttachment.optString("url");

            JSONObject normalPinAttachment = utils.getJSONObjectFromKeyJSONArrayInSetup("attachments", "code", getString(R.string.ATTACHMENT_PinStoreImage));
            normalPin = ((TWRMainActivity) getActivity()).getEndpoint() + normalPinAttachment.optString("url");

            // Fall back to the default map icons when no custom pin is configured
            if (nearestPin.equals(((TWRMainActivity) getActivity()).getEndpoint()))
                nearestPin = "http://maps.google.com/mapfiles/ms/icons/blue-dot.png";
            if (normalPin.equals(((TWRMainActivity) getActivity()).getEndpoint()))
                normalPin = "http://maps.google.com/mapfiles/ms/icons/red-dot.png";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast on a host that cannot receive store details.
        if (!(activity instanceof Callbacks))
            throw new IllegalStateException("Activity must implement fragment's callbacks.");

        mCallbacks = (Callbacks) activity;
        // The retained instance takes the new activity after a rotation.
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so nothing is delivered to a detached activity.
        mCallbacks = sCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_stores, container, false);
        layoutInflater = inflater;
        rootView = view;
        // The map loads asynchronously; onMapReady continues the flow once it is available.
        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.storesMap);
        mapFragment.getMapAsync(this);

        final ScrollView scrollView = ((ScrollView) view.findViewById(R.id.scrollView));
        // A touch on the map stops the enclosing ScrollView from taking over the gesture, so
        // panning the map does not scroll the page.
        mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sendObservation("StoresList", "StoresList");
        ((TWRMainActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.TAB_shop));

        //Progress bar
        mProgressBar = new MaterialDialog.Builder(getActivity())
                .title(null)
                .content(R.string.loading)
                .progress(true, 0)
                .theme(Theme.LIGHT)
                .build();
        mProgressBar.setCancelable(false);

        TWRButtonAsCardView openOnTheMap = (TWRButtonAsCardView) view.findViewById(R.id.openOnTheMap);
        openOnTheMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // nearestStore exists only after refreshView has run, so an early tap just gets a
                // toast.
                if(nearestStore == null)
                {
                    Toast.makeText(getActivity(), "No nearest store found.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Builds a URI of the form geo:0,0?q=lat,lng(address - city), which asks a map app
                // to show those coordinates with the text in parentheses as the label.
                String myLocation = "geo:0,0?q=" + nearestStore.getLat() + "," + nearestStore.getLng() + "(" +
                        nearestStore.getAddress() + " - " + nearestStore.getCity() + ")";
                Uri myLocationUri = Uri.parse(myLocation);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW);
                mapIntent.setData(myLocationUri);
                // When no installed app handles the geo URI, the tap does nothing.
                if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null)
                    startActivity(mapIntent);
            }
        });
    }

    /**
     * Queues the proximity request with latitude, longitude, the fixed value 800000 and the
     * session user's token, in that order. The fragment is passed as the Closure, and exec handles
     * the reply under the LoyaltyApp_GetProximityStores case.
     */
    private void getNearStores(double pLat, double pLong)
    {
        ArrayList<Request> requestList = new ArrayList();
        Request request = null;
        ArrayList<String> paramsList;

        paramsList = new ArrayList();
        paramsList.add(String.valueOf(pLat));
        paramsList.add(String.valueOf(pLong));
        paramsList.add("800000");
        paramsList.add(SessionManager.getUser().getmToken());
        request = new Request("LoyaltyApp_GetProximityStores", paramsList);
        requestList.add(request);

        asyncTask = new TWRAsyncTask(getActivity(), requestList, this);
    }

    /**
     * Draws markers and fills the list from a finished proximity task; it is reached from getPin
     * once the pins have loaded or failed.
     */
    private void refreshView(TWRAsyncTask asyncTask)
    {
        ExpandableHeightListView listView = (ExpandableHeightListView) rootView.findViewById(R.id.storesList);

        // finalValue is expected to be an ArrayList of Store; null ends here without touching the
        // map or the list.
        list = (ArrayList<Store>) asyncTask.finalValue;
        if (list == null)
            return;
        if (list.size() > 0)
        {
            // Only the first five stores get a marker on the map
            ArrayList showList = new ArrayList();
            if (list.size() > 5)
                showList.addAll(list.subList(0, 5));
            else
                showList.addAll(list);

            BitmapDescriptor icon;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for(Store s : (ArrayList<Store>)showList)
            {
                // A latitude of exactly zero marks a store without coordinates: it gets no marker
                // and stays out of the camera bounds.
                if(s.getLat() == 0.f)
                    continue;
                String title = s.getAddress();
                // indexOf compares with equals, so the big pin goes to the store at index 0 of the
                // full result, and that store becomes nearestStore.
                if(list.indexOf(s) == 0)
                {
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pinbig_tekio);
                    if(nearestBitmap!=null)
                        icon = BitmapDescriptorFactory.fromBitmap(nearestBitmap);
                    nearestStore = s;
                }
                else {
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_tekio);
                    if(normalBitmap!=null)
                        icon = BitmapDescriptorFactory.fromBitmap(normalBitmap);
                }
                Marker m = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(s.getLat(), s.getLng()))
                        .title(title).icon(icon));
                // The tag carries the store to onInfoWindowClick.
                m.setTag(s);

                builder.include(m.getPosition());
            }

            // Including the user's position makes the camera frame both the user and the shown
            // stores.
            if(mLastLocation != null)
                builder.include(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
            // 75 pixels of padding around the bounds, on top of the 50-pixel map padding set in
            // onMapReady.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 75);
            mMap.animateCamera(cu);

            // An empty result leaves the previous adapter in place.
            StoresListAdapter adapter = new StoresListAdapter(mContext, list);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            listView.setExpanded(true);
        }
        // The listener is attached even for an empty result; the tapped store is read back from
        // the adapter rather than from list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                StoresListAdapter adapter = (StoresListAdapter) parent.getAdapter();
                Store tapped = adapter.getItem(position);
                getStoreDetails(tapped);
            }
        });
    }

    /**
     * Remembers the chosen store and queues a details request with its store token and the user's
     * token; exec handles the reply.
     */
    private void getStoreDetails(Store store)
    {
        mStore = store;

        {
            ArrayList<Request> requestList = new ArrayList();
            Request request;
            ArrayList<String> paramsList = new ArrayList();
            paramsList.add(store.getStoreToken());
            paramsList.add(SessionManager.getUser().getmToken());
            request = new Request("LoyaltyApp_GetStoreDetails", paramsList);
            requestList.add(request);
            asyncTask = new TWRAsyncTask(getActivity(), requestList, this);
        }
    }

    /**
     * Opens a full-screen search dialog over the stores of the last proximity result, filtered as
     * the user types.
     */
    private void loadToolBarSearch() {
        ArrayList<Store> listFinal = list;
        View view = layoutInflater.inflate(R.layout.inflate_toolbar_search, null);
        LinearLayout mParentToolbar = (LinearLayout) view.findViewById(R.id.parent_toolbar_search);
        final ImageView mImgBack = (ImageView) view.findViewById(R.id.img_tool_back);
        final EditText mEdtToolSearch = (EditText) view.findViewById(R.id.edt_tool_search);
        final ListView mListSearch = (ListView) view.findViewById(R.id.list_search);
        final TextView mTxtEmpty = (TextView) view.findViewById(R.id.txt_empty);
        final View mDivider = view.findViewById(R.id.twr_divider);
        Utils.setListViewHeightBasedOnChildren(mListSearch, 1f);

        final Dialog myDialog = new Dialog(getActivity(), R.style.MaterialSearch);
        myDialog.setContentView(view);
        // Back and outside touches do not close the dialog; only the back image dismisses it.
        myDialog.setCancelable(false);
        myDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        myDialog.getWindow().setGravity(Gravity.BOTTOM);
        myDialog.show();

        try {
            // The divider takes the configured background colour; a failed lookup is only logged
            // and leaves the layout's colour.
            JSONObject backgroundColor = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            mDivider.setBackgroundColor(utils.calculateColorInBaseOfObject(backgroundColor));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        myDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // With no result yet, an empty list still gives the adapter something to hold.
        if (listFinal == null || listFinal.size() <= 0)
            listFinal = new ArrayList<>();

        final StoresSearchAdapter mStoresSearchAdapter = new StoresSearchAdapter(getActivity(), listFinal, false);
        mListSearch.setVisibility(View.VISIBLE);
        mListSearch.setAdapter(mStoresSearchAdapter);
        mListSearch.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Choosing a result requests its details. setText fires the watcher, which shows
                // the list again, so hiding the list must come after setText.
                Store store = ((StoresSearchAdapter)parent.getAdapter()).getItem(position);
                getStoreDetails(store);
                mEdtToolSearch.setText(store.getDescription());
                mListSearch.setVisibility(View.GONE);
            }
        });

        mEdtToolSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each edit restarts from the full result and shows it, before onTextChanged
                // narrows it down.
                mStores = list;
                mListSearch.setVisibility(View.VISIBLE);
                mStoresSearchAdapter.updateList(mStores, true);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isDatafound = false;
                ArrayList<Store> mStoresList = new ArrayList<Store>();
                // Case-insensitive prefix match of each description against the trimmed query;
                // typing " po" keeps "Porto Vecchio" but not "Vecchio Porto".
                if (s.length() > 0) {
                    for (int i = 0; i < mStores.size(); i++) {
                        if (mStores.get(i).getDescription().toLowerCase().startsWith(s.toString().trim().toLowerCase())) {
                            mStoresList.add(mStores.get(i));
                            isDatafound = true;
                            mTxtEmpty.setVisibility(View.GONE);
                            mListSearch.setVisibility(View.VISIBLE);
                            // The adapter is refreshed on every match, ending with the complete
                            // filtered list.
                            mStoresSearchAdapter.updateList(mStoresList, true);
                        }
                    }
                    // No match hides the list and shows the no-data message.
                    if (!isDatafound) {
                        mListSearch.setVisibility(View.GONE);
                        mTxtEmpty.setVisibility(View.VISIBLE);
                        mTxtEmpty.setText(getString(R.string.STORES_no_data_found));
                    }
                } else {
                    // An empty field hides both the list and the message.
                    mListSearch.setVisibility(View.GONE);
                    mTxtEmpty.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the search dialog but still lets super decide the return value.
        if (item.getItemId() == R.id.actionSearch) {
            loadToolBarSearch();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;
        mMap.setPadding(50, 50, 50, 50);
        mMap.setOnInfoWindowClickListener(this);
        // The my-location layer is enabled only when a location provider name is set.
        if(!provider.equalsIgnoreCase(""))
            mMap.setMyLocationEnabled(true);

        // mLastLocation must already hold a fix here. The camera starts at zoom 8 on it, and the
        // stores are then fetched around the same point.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), 8.0f));

        getNearStores(mLastLocation.getLatitude(), mLastLocation.getLongitude());
    }

    @Override
    public void exec(Object instance)
    {
        // A failed request shows its own description when present, otherwise a generic message,
        // and nothing else happens.
        if (asyncTask.mError)
        {
            if (!TextUtils.isEmpty(asyncTask.errorDescription))
                ((TWRMainActivity) getActivity()).showError(getActivity(), asyncTask.errorDescription);
            else
                ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
        }
        else {
            switch (asyncTask.requestType)
            {
                // The store list has arrived: show the spinner and fetch the nearest pin first.
                // getPin then chains the normal pin and finally calls refreshView.
                case "LoyaltyApp_GetProximityStores":
                    mProgressBar.show();
                    getPin(nearestPin);
                    break;
                case "LoyaltyApp_GetStoreDetails":
                    // The details reply is a JSONObject holding a Store under STORE and a
                    // StoreDetail under STORE_DETAIL. A missing key or a wrong type lands in the
                    // catch and shows the no-detail error.
                    JSONObject objects = (JSONObject) asyncTask.finalValue;
                    Store storeData;
                    StoreDetail storeDetail;
                    try {
                        storeData = (Store) objects.get("STORE");
                        storeDetail = (StoreDetail) objects.get("STORE_DETAIL");
                        mCallbacks.showStoreDetail(storeData, storeDetail);
                    } catch (Exception e) {
                        ((StoresActivity) getActivity()).showError(getActivity(), getString(R.string.STORES_no_detail_error));
                    }
                    break;
            }
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The tag set in refreshView identifies the store behind the marker.
        Store store = (Store)marker.getTag();
        getStoreDetails(store);
    }

    /**
     * Downloads one pin through Volley's ImageLoader on the app's shared queue. The nearest pin
     * comes first, and its response starts the normal pin once. For example, the nearest pin
     * arrives and sets nearestBitmap; then the normal pin arrives, sets normalBitmap, finds
     * nearestBitmap present, dismisses the spinner and draws.
     */
    private void getPin(final String url)
    {
        // The app's own queue, so no queue and threads are left behind per pin.
        RequestQueue queue = TWRRequestQueue.getInstance(getActivity()).getRequestQueue();
        ImageLoader imageLoader = new ImageLoader(queue, new BitmapMemCache());
        imageLoader.get(url,
            new ImageLoader.ImageListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // A pin that can't be had leaves the default one; the stores are drawn once.
                    if (mProgressBar.isShowing())
                    {
                        mProgressBar.dismiss();
                        refreshView(asyncTask);
                    }
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
                {
                    // ImageLoader can call this at once with a null bitmap before the download
                    // finishes, hence the null checks. Such a call still starts the normal
                    // request, and the real bitmap follows in a later call.
                    Bitmap bmp = response.getBitmap();
                    if(url.equalsIgnoreCase(nearestPin)) {
                        if(bmp != null)
                            setBitmapDimension("nearest", bmp);
                        if(!normalRequest)
                        {
                            normalRequest = true;
                            getPin(normalPin);
                        }
                        // Draws only when both pins are ready, whichever of the two arrives last.
                        if(normalBitmap != null)
                        {
                            mProgressBar.dismiss();
                            refreshView(asyncTask);
                        }
                    }
                    else
                    {
                        if(bmp != null)
                            setBitmapDimension("normal", bmp);
                        // The normal pin arrived first if nearestBitmap is still null; the later
                        // nearest response then does the drawing.
                        if(nearestBitmap != null)
                        {
                            mProgressBar.dismiss();
                            refreshView(asyncTask);
                        }
                    }
                }
            });
    }

    /**
     * A type of "nearest", in any case, gives a 160x160 bitmap and any other type gives 80x80, so
     * the nearest store's pin is twice as wide.
     */
    private void setBitmapDimension(String type, Bitmap bitmap)
    {
        if(type.equalsIgnoreCase("nearest"))
            nearestBitmap = Bitmap.createScaledBitmap(bitmap, 160, 160, true);
        else
            normalBitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
    }

    /**
     * Implemented by the host activity, which onAttach enforces; it receives the store and its
     * detail parsed from a details reply.
     */
    public interface Callbacks {
        public void showStoreDetail(Store store, StoreDetail storeDetail);
    }
}
