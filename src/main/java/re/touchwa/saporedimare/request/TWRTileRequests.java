/*
 * Acts on a tapped home-screen tile: the constructor switches on the tile's command type and
 * either opens a screen, opens a web or PDF view, shows the card dialog, or starts a server
 * request. For Store, News and Promotion tiles that carry content, the request path stores the
 * task in asyncTask and a tag in requestType, passing this object as its Closure. exec later reads
 * the task's error flag and result and opens the matching detail screen. Web and PDF tiles may
 * also send an analytics observation and, after two seconds, set observationSent on the host
 * TWRMainActivity.
 */
package re.touchwa.saporedimare.request;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.activity.extra.PdfViewerActivity;
import re.touchwa.saporedimare.activity.main.BarcodeScanActivity;
import re.touchwa.saporedimare.activity.main.BenefitsActivity;
import re.touchwa.saporedimare.activity.main.CouponsActivity;
import re.touchwa.saporedimare.activity.main.CustomPagesActivity;
import re.touchwa.saporedimare.activity.main.CustomerProfileActivity;
import re.touchwa.saporedimare.activity.main.FidelityPagerActivity;
import re.touchwa.saporedimare.activity.main.FriendsListActivity;
import re.touchwa.saporedimare.activity.main.GiftCardActivity;
import re.touchwa.saporedimare.activity.main.NewsActivity;
import re.touchwa.saporedimare.activity.main.NewsDetailActivity;
import re.touchwa.saporedimare.activity.main.PromotionDetailActivity;
import re.touchwa.saporedimare.activity.main.PromotionsActivity;
import re.touchwa.saporedimare.activity.main.PurchasesActivity;
import re.touchwa.saporedimare.activity.main.StoreDetailActivity;
import re.touchwa.saporedimare.activity.main.StoresActivity;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.common.TWRMainFragment;
import re.touchwa.saporedimare.common.events.MessageEvent;
import re.touchwa.saporedimare.dialog.UserCardCodeDialog;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.model.News;
import re.touchwa.saporedimare.model.Request;
import re.touchwa.saporedimare.model.Store;
import re.touchwa.saporedimare.model.StoreDetail;
import re.touchwa.saporedimare.model.Tile;
import re.touchwa.saporedimare.util.SessionManager;
import re.touchwa.saporedimare.util.Utils;

public class TWRTileRequests implements Closure {
    Context mContext;
    Fragment fragment;
    /**
     * Assigned only by the detail-request methods; exec reads its mError and finalValue, so exec
     * depends on one of them having run first.
     */
    TWRAsyncTask asyncTask;
    Utils utils;
    /**
     * Picks the branch in exec. It stays empty for tiles that open a screen directly, and then
     * exec does nothing.
     */
    String requestType = "";

    /**
     * All work happens in the constructor. Points and LoyaltyCard run without a connection check,
     * every other case requires one, and an unknown command type does nothing.
     */
    public TWRTileRequests(Context context, Fragment fragment, Tile tile, Utils utils) {
        mContext = context;
        this.fragment = fragment;
        this.utils = utils;
        switch (tile.getCommandType()) {
            case "Profile":
                if (Utils.checkConnection(context)) {
                    showProfile();
                }
                break;
            case "StoresList":
                if (Utils.checkConnection(context)) {
                    showStores();
                }
                break;
            case "Points":
                showPoints();
                break;
            case "BenefitsList":
                if (Utils.checkConnection(context)) {
                    showBenefit();
                }
                break;
            case "CouponsList":
                if (Utils.checkConnection(context)) {
                    showCoupons();
                }
                break;
            case "GiftList":
                if (Utils.checkConnection(context)) {
                    showGiftCards();
                }
                break;
            case "FriendsList":
                if (Utils.checkConnection(context)) {
                    showFriendsList();
                }
                break;
            case "PurchasesList":
                if (Utils.checkConnection(context)) {
                    showPurchasesList();
                }
                break;
            case "BarcodeScan":
                if (Utils.checkConnection(context)) {
                    showAddCoupon();
                }
                break;
            case "Store":
                if (Utils.checkConnection(context)) {
                    // A Store tile with no value opens the full store list instead of a single
                    // store's details.
                    if (TextUtils.isEmpty(tile.getValue()))
                        showStores();
                    else showStore(tile);
                }
                break;
            case "News":
                if (Utils.checkConnection(context)) {
                    showNewsDetail(tile);
                }
                break;
            case "NewsList":
                if (Utils.checkConnection(context)) {
                    showNews(tile);
                }
                break;
            case "Promotion":
                if (Utils.checkConnection(context)) {
                    showPromotionDetail(tile);
                }
                break;
            case "PromotionsList":
                if (Utils.checkConnection(context)) {
                    showPromotions(tile);
                }
                break;
            case "CustomPages":
                if (Utils.checkConnection(context)) {
                    showCustomPages(tile);
                }
                break;
            case "WebView":
                if (Utils.checkConnection(context)) {
                    showWebView(tile);
                }
                break;
            case "PDFView":
                if (Utils.checkConnection(context)) {
                    showPdf(tile);
                }
                break;
            // "View" tiles are handled exactly like "WebView" tiles.
            case "View":
                if (Utils.checkConnection(context)) {
                    showWebView(tile);
                }
                break;
            case "LoyaltyCard":
                showCardCode();
                break;

        }
    }

    /**
     * The fragment must be a TWRMainFragment, since it is cast to one to record a LoyaltyCard
     * observation after the dialog is shown.
     */
    private void showCardCode() {
        UserCardCodeDialog userCardCodeDialog = new UserCardCodeDialog();
        userCardCodeDialog.setmContext(mContext);
        userCardCodeDialog.setParentActivity(fragment.getActivity());
        userCardCodeDialog.setUser(SessionManager.getUser());
        userCardCodeDialog.show(fragment.getChildFragmentManager(), "CARD");
        ((TWRMainFragment) fragment).sendObservation("LoyaltyCard", "LoyaltyCard");
    }

    private void showBenefit() {
        Intent intent = new Intent(fragment.getActivity(), BenefitsActivity.class);
        fragment.startActivity(intent);
    }

    private void showPoints() {
        Intent intent = new Intent(fragment.getActivity(), FidelityPagerActivity.class);
        fragment.startActivity(intent);
    }

    private void showAddCoupon() {
        Intent intent = new Intent(fragment.getActivity(), BarcodeScanActivity.class);
        fragment.startActivity(intent);
    }

    private void showNews(Tile tile) {
        Intent intent = new Intent(fragment.getActivity(), NewsActivity.class);
        intent.putExtra("contentToken", tile.getValue());
        fragment.startActivity(intent);
    }

    private void showPromotions(Tile tile) {
        Intent intent = new Intent(fragment.getActivity(), PromotionsActivity.class);
        intent.putExtra("contentToken", tile.getValue());
        fragment.startActivity(intent);
    }

    /**
     * requestType is set before the task is built, so exec can tell this reply apart from store
     * and promotion replies. The tile value is the page's token.
     */
    private void showNewsDetail(Tile tile) {
        requestType = "NEWS";
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        params.add(tile.getValue());
        Request request = new Request("LoyaltyApp_Getpage", params);
        request.setContentType("News");
        requests.add(request);
        asyncTask = new TWRAsyncTask(fragment.getActivity(), requests, this);
    }

    /**
     * Same request as for news, using content type "Promotion" and tag "PROMOTION". exec still
     * casts the result to News.
     */
    private void showPromotionDetail(Tile tile) {
        requestType = "PROMOTION";
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        params.add(tile.getValue());
        Request request = new Request("LoyaltyApp_Getpage", params);
        request.setContentType("Promotion");
        requests.add(request);
        asyncTask = new TWRAsyncTask(fragment.getActivity(), requests, this);
    }

    private void showStores() {
        Intent intent = new Intent(fragment.getActivity(), StoresActivity.class);
        fragment.startActivity(intent);
    }

    private void showProfile() {
        Intent intent = new Intent(fragment.getActivity(), CustomerProfileActivity.class);
        fragment.startActivity(intent);
    }

    /**
     * The parameter order is tile value, then the session user's token. exec expects the result to
     * be a JSONObject holding STORE and STORE_DETAIL.
     */
    private void showStore(Tile tile) {
        requestType = "LoyaltyApp_GetStoreDetails";
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        params.add(tile.getValue());
        params.add(SessionManager.getUser().getmToken());
        Request request = new Request("LoyaltyApp_GetStoreDetails", params);
        request.setContentType("AllStore");
        requests.add(request);
        asyncTask = new TWRAsyncTask(fragment.getActivity(), requests, this);
    }

    /**
     * Opens the tile's URL in a Custom Tab, falling back to a plain VIEW intent.
     */
    private void showWebView(Tile tile) {
        //OBSERVATION
        if (utils.getStringFromKeyInSetup("EnableAnalytics").equalsIgnoreCase("1")) {
            // The URL is wrapped in quotes for the observation payload: backslashes are doubled
            // and each quote becomes /". For example, a"b is sent as "a/"b".
            String[] params = new String[]{
                    SessionManager.getUser().getmToken(),
                    "WebView",
                    "\"" + tile.getValue().replace("\\", "\\\\").replace("\"", "/\"") + "\""
            };
            new TWRSendObservation(fragment.getActivity()).execute(params);
        }
        // The toolbar uses the primary color unless the setup's colors array holds an entry whose
        // code is "background".
        int color = fragment.getResources().getColor(R.color.colorPrimary);
        String url = tile.getValue();
        if (!url.contains("http"))
            url = "http://" + url;
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        try {
            JSONObject jsonObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            if (jsonObject.optString("code").equalsIgnoreCase("background")) {
                color = utils.calculateColorInBaseOfObject(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.setToolbarColor(color);
        builder.setShowTitle(true);
        builder.setStartAnimations(fragment.getActivity(), R.anim.twr_slide_in_right, R.anim.twr_slide_out_left);
        builder.setExitAnimations(fragment.getActivity(), R.anim.twr_slide_in_left, R.anim.twr_slide_out_right);
        CustomTabsIntent cct = builder.build();

        // fall back to a plain VIEW intent when no custom tab handler exists
        try {
            cct.launchUrl(fragment.getActivity(), Uri.parse(url));
        } catch (ActivityNotFoundException ex) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // NEW_TASK is set on the fallback intent, and any failure there is silently
                // ignored.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.getActivity().startActivity(intent);
            } catch (Exception ex2) {

            }
        }
        // Two seconds after launch, observationSent is set on the host activity. This requires the
        // fragment still to be attached to a TWRMainActivity.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                TWRMainActivity activity = (TWRMainActivity) fragment.getActivity();
                activity.observationSent = true;
            }
        }, 2000);


    }

    private void showPdf(Tile tile) {
        String stringUrl = tile.getValue();
        if (!stringUrl.contains("http"))
            stringUrl = "http://" + stringUrl;
        String[] parts = stringUrl.split("/");
        String filename = parts[parts.length - 1];
        // A file not stored yet is downloaded by PdfViewerActivity.

        //OBSERVATION
        if (utils.getStringFromKeyInSetup("EnableAnalytics").equalsIgnoreCase("1")) {
            // PDF opens are recorded with the same "WebView" kind and the same quoting as web
            // tiles.
            String[] params = new String[]{
                    SessionManager.getUser().getmToken(),
                    "WebView",
                    "\"" + tile.getValue().replace("\\", "\\\\").replace("\"", "/\"") + "\""
            };
            new TWRSendObservation(fragment.getActivity()).execute(params);
        }

        Bundle bundle = new Bundle();

        bundle.putString("FILE_URL", stringUrl);
        bundle.putString("FILE_NAME", filename);

        Intent intent = new Intent(fragment.getActivity(), PdfViewerActivity.class);
        intent.putExtras(bundle);
        // Unlike the other screens, this is started from the activity rather than the fragment.
        fragment.getActivity().startActivity(intent);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                TWRMainActivity activity = (TWRMainActivity) fragment.getActivity();
                activity.observationSent = true;
            }
        }, 2000);
    }

    private void showCoupons() {
        Intent intent = new Intent(fragment.getActivity(), CouponsActivity.class);
        fragment.startActivity(intent);
    }

    private void showGiftCards() {
        Intent intent = new Intent(fragment.getActivity(), GiftCardActivity.class);
        fragment.startActivity(intent);
    }

    private void showFriendsList() {
        Intent intent = new Intent(fragment.getActivity(), FriendsListActivity.class);
        fragment.startActivity(intent);
    }

    private void showPurchasesList() {
        Intent intent = new Intent(fragment.getActivity(), PurchasesActivity.class);
        fragment.startActivity(intent);
    }

    private void showCustomPages(Tile tile) {
        Intent intent = new Intent(fragment.getActivity(), CustomPagesActivity.class);
        intent.putExtra("contentToken", tile.getValue());
        fragment.startActivity(intent);
    }


    /**
     * Runs only when the task reports no error, and dispatches on the requestType set by whichever
     * detail method started the request.
     */
    @Override
    public void exec(Object tag) {
        if (!asyncTask.mError) {
            Bundle bundle = new Bundle();
            switch (requestType) {
                case "LoyaltyApp_GetStoreDetails":

                    // Any failure casting or reading STORE and STORE_DETAIL is swallowed, so no
                    // store screen opens and nothing is reported.
                    JSONObject result = (JSONObject) asyncTask.finalValue;

                    try {
                        bundle.putSerializable("STORE", (Store) result.get("STORE"));
                        bundle.putSerializable("STORE_DETAIL", (StoreDetail) result.get("STORE_DETAIL"));
                        Intent intent = new Intent(fragment.getActivity(), StoreDetailActivity.class);
                        intent.putExtras(bundle);
                        fragment.startActivity(intent);
                    } catch (Exception e) {

                    }
                    break;
                case "NEWS":
                    bundle.putSerializable("NEWS", (News) asyncTask.finalValue);
                    Intent intent = new Intent(fragment.getActivity(), NewsDetailActivity.class);
                    intent.putExtras(bundle);
                    fragment.startActivity(intent);
                    break;
                case "PROMOTION":
                    // Promotion results are carried as News objects under the PROMOTION key.
                    bundle.putSerializable("PROMOTION", (News) asyncTask.finalValue);
                    Intent intent2 = new Intent(fragment.getActivity(), PromotionDetailActivity.class);
                    intent2.putExtras(bundle);
                    fragment.startActivity(intent2);
                    break;
            }
        }
    }
}
