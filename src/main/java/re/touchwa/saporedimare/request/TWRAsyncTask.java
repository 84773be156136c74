/*
 * Drives the app's server calls: a screen hands over a list of Request objects and a Closure, and
 * runRequests sends each through Volley on a worker thread, waiting on its future before moving to
 * the next. parse picks the handling by method name. It turns replies into model objects with
 * Gson, writes the customer into Realm and the setup, tokens and records into shared preferences,
 * or hands the reply to a per-request helper. Failures do not stop the loop or throw to the
 * caller; they are recorded in the public fields, which callers read alongside the value passed to
 * exec on the main thread.
 */
package re.touchwa.saporedimare.request;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.TWRApplication;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.model.Benefit;
import re.touchwa.saporedimare.model.Coupon;
import re.touchwa.saporedimare.model.EnrollmentData;
import re.touchwa.saporedimare.model.GiftCard;
import re.touchwa.saporedimare.model.Purchase;
import re.touchwa.saporedimare.model.News;
import re.touchwa.saporedimare.model.Request;
import re.touchwa.saporedimare.model.StateProvince;
import re.touchwa.saporedimare.model.Store;
import re.touchwa.saporedimare.model.StoreDetail;
import re.touchwa.saporedimare.model.User;
import re.touchwa.saporedimare.util.SessionManager;
import re.touchwa.saporedimare.util.TWRLog;
import re.touchwa.saporedimare.util.TWRRequestQueue;
import re.touchwa.saporedimare.util.Utils;

/**
 * Constructing it starts it: the requests run in order against the endpoint off the main thread,
 * each reply is parsed by its request type, then the closure's exec runs on the main thread.
 * mError stays set once any request failed; finalValue and requestType are the last request's.
 */
public class TWRAsyncTask {
    /**
     * Set only through fail; the customer login and customer lookup branches report errors in
     * finalValue or errorDescription and leave it unchanged.
     */
    public boolean mError = false;
    /**
     * Keeps only the most recent error text, whether from fail or from the customer lookup branch.
     */
    public String errorDescription = "";
    /**
     * Its type depends on the last request that set it: a User, a list, a Boolean, a String, a
     * JSONObject or a raw message value. A request that fails or sets nothing leaves the earlier
     * value in place.
     */
    public Object finalValue = null;
    /**
     * The method of the request in progress, used in fail's log line; after the loop it names the
     * last request.
     */
    public String requestType = "";

    /**
     * Shared by every task; Gson instances are thread-safe, so concurrent tasks can use it
     * together.
     */
    private static final Gson gson = new Gson();
    private Context mContext;
    private ArrayList<Request> mRequests;
    private Closure mClosure;
    private String mEndpoint;
    /**
     * Null when no dialog was shown; the main-thread step checks for that.
     */
    private MaterialDialog mProgressDialog;

    public TWRAsyncTask(Context context, ArrayList<Request> requests, Closure closure) {
        // Shows the progress dialog by default.
        this(context, requests, closure, true);
    }

    public TWRAsyncTask(Context context, ArrayList<Request> requests, Closure closure, boolean showProgress) {
        mContext = context;
        mRequests = requests;
        mClosure = closure;
        // Read once, so every request of this task goes to the same server even if the setting
        // changes meanwhile.
        mEndpoint = SessionManager.getEndpoint(context);
        if (showProgress && context instanceof Activity) {
            // Not cancelable, so the user waits until every request has finished or timed out.
            mProgressDialog = new MaterialDialog.Builder(context).content(R.string.loading).progress(true, 0).cancelable(false).show();
        }
        // Volley completes RequestFuture on the main thread, so the blocking waits in runRequests
        // must happen on this separate thread; run on the main thread they would only end at the
        // timeout.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runRequests();
            }
        }).start();
    }

    private void runRequests() {
        // A failed request does not stop the loop: later requests are still sent, and each can
        // overwrite finalValue.
        for (Request request : mRequests) {
            requestType = request.getMethod();
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            String[] params = request.getParams().toArray(new String[0]);
            JsonObjectRequest volleyRequest = SessionManager.volleyRequest(request.getMethod(), params, request.getBody(), mEndpoint, future);
            // Linking the future to its request lets a cancel on the future cancel the Volley
            // request too.
            future.setRequest(volleyRequest);
            // Tagged so the queue can cancel pending task requests by tag.
            TWRRequestQueue.getInstance(mContext).addToRequestQueue(volleyRequest, "TWRAsyncTask");
            try {
                // Waits at most 60 seconds, but the retry policy from SessionManager.volleyRequest
                // gives up after 30 seconds with no retries, so a slow server normally surfaces as
                // a VolleyError first.
                parse(request, future.get(60, TimeUnit.SECONDS));
            } catch (ExecutionException e) {
                // ExecutionException wraps the VolleyError, whose HTTP body may carry the server's
                // own error text.
                fail(errorOf(e.getCause()));
            } catch (Exception e) {
                // Timeouts, interruptions and anything parse throws, such as a reply without root
                // or calls on a null message, land here with the generic error text.
                e.printStackTrace();
                fail(mContext.getString(R.string.errorMainContent));
            }
        }
        // Runs once, after the last request, whether or not any failed; the dialog and the closure
        // both need the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    // A failing dismiss, for example when the window is already gone, must not
                    // keep the closure from running.
                    try { mProgressDialog.dismiss(); } catch (Exception ignored) { }
                }
                try {
                    // Only finalValue is passed; the closure reads mError and errorDescription
                    // from the task to tell success from failure.
                    mClosure.exec(finalValue);
                } catch (Exception e) {
                    // An exception from the closure is only printed, so it cannot escape the
                    // posted runnable.
                    e.printStackTrace();
                }
            }
        });
    }

    private void fail(String description) {
        TWRLog.d("TWRAsyncTask", requestType + " failed: " + description);
        // Nothing resets it, so it stays true for the rest of the task.
        mError = true;
        errorDescription = description;
    }

    /**
     * The server's error text of a failed HTTP reply, else the generic one.
     */
    private String errorOf(Throwable cause) {
        try {
            // Only a VolleyError carrying an HTTP response has a body; a timeout or a missing
            // connection leaves networkResponse null and lands in the catch. Example: a body
            // {"root":{"message":{"error":"Card not found"}}} yields Card not found.
            String body = new String(((VolleyError) cause).networkResponse.data, "UTF-8");
            return new JSONObject(body).getJSONObject("root").getJSONObject("message").getString("error");
        } catch (Exception e) {
            return mContext.getString(R.string.errorMainContent);
        }
    }

    private static boolean isSuccess(JSONObject message) {
        // Case is ignored and a missing Result counts as fail; e.g. {"Result":"Success"} is true,
        // {} is false.
        return message != null && message.optString("Result", "fail").equalsIgnoreCase("success");
    }

    private <T> ArrayList<T> listOf(JSONArray array, Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        // A null array gives an empty list; each element is turned back into text and parsed by
        // Gson into the requested type, so fields map by name.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(gson.fromJson(array.optJSONObject(i).toString(), type));
        }
        return list;
    }

    private void parse(Request request, JSONObject reply) throws Exception {
        // Null when the reply's message is absent or is not an object, as for the array replies
        // further down; getJSONObject throws when root is missing, which runRequests records as a
        // failure.
        JSONObject message = reply.getJSONObject("root").optJSONObject("message");
        // The same reply as a Gson tree, for the helpers that take one.
        JsonObject root = JsonParser.parseString(reply.toString()).getAsJsonObject();
        switch (request.getMethod()) {
            case "LoyaltyApp_GetStatements":
                // A null message makes isSuccess false and the else branch throw, which
                // runRequests records with the generic text; the same holds for the other branches
                // that read message without a null check.
                if (isSuccess(message)) {
                    User customer = gson.fromJson(message.getJSONObject("customer").toString(), User.class);
                    // Deleting every User before copying keeps a single stored customer, the one
                    // SessionManager.getUser finds after a restart; the parsed object, not the
                    // Realm copy, becomes the session user.
                    TWRApplication.realm.beginTransaction();
                    TWRApplication.realm.delete(User.class);
                    TWRApplication.realm.copyToRealm(customer);
                    TWRApplication.realm.commitTransaction();
                    SessionManager.setUser(customer);
                    finalValue = customer;
                } else fail(message.optString("error"));
                break;
            case "LoyaltyApp_GetBenefits":
                if (isSuccess(message)) finalValue = listOf(message.optJSONArray("benefits"), Benefit.class);
                else fail(message.optString("error"));
                break;
            case "LoyaltyApp_GetCoupons":
                if (isSuccess(message)) finalValue = listOf(message.optJSONArray("coupons"), Coupon.class);
                else fail(message.optString("error"));
                break;
            case "LoyaltyApp_GetGiftCards":
                if (isSuccess(message)) finalValue = listOf(message.optJSONArray("giftCards"), GiftCard.class);
                else fail(message.optString("error"));
                break;
            case "LoyaltyApp_GetPurchases":
                if (isSuccess(message)) finalValue = listOf(message.optJSONArray("purchases"), Purchase.class);
                else fail(message.optString("error"));
                break;
            case "LoyaltyApp_GetFriends":
                if (isSuccess(message)) finalValue = listOf(message.optJSONArray("friends"), User.class);
                else fail(message.optString("error"));
                break;
            // On success only the token is saved, under setup_token, and finalValue keeps its
            // earlier value.
            case "EXECLOGIN":
                if (isSuccess(message)) {
                    Utils.setSharedValue(mContext, "SHARED_SETUP", "setup_token", message.optString("token"));
                } else {
                    // A null message is handled here, so it fails with the generic text instead of
                    // throwing.
                    fail(message != null ? message.optString("error") : mContext.getString(R.string.errorMainContent));
                }
                break;
            case "LoyaltyApp_GetSetup":
                // Stored without a success check; Utils.initJSONSetup later parses this text, and
                // hash is kept under its own key.
                Utils.setSharedValue(mContext, "SHARED_SETUP", "setup", message.toString());
                Utils.setSharedValue(mContext, "SHARED_SETUP", "hash", message.optString("hash"));
                break;
            case "LoyaltyApp_GetContents":
                // Success here is the presence of contents, not a Result field.
                if (message.has("contents")) finalValue = listOf(message.optJSONArray("contents"), News.class);
                else fail(message.optString("error"));
                break;
            case "LoyaltyApp_Getpage":
                // A reply without a Result field counts as a page.
                if (message.optString("Result").equalsIgnoreCase("fail")) fail(message.optString("error"));
                else finalValue = gson.fromJson(message.toString(), News.class);
                break;
            case "LoyaltyApp_RefreshTile":
                // The helper returns Boolean.FALSE on failure and its content otherwise.
                finalValue = new TWRRefreshTile(mContext).getContent(root);
                if (Boolean.FALSE.equals(finalValue)) fail(mContext.getString(R.string.errorMainContent));
                break;
            case "LoyaltyApp_CustomerLogin":
                // Never calls fail: finalValue becomes true on success or the server's error text,
                // so callers tell them apart by type while mError stays as it was.
                if (isSuccess(message)) {
                    User user = gson.fromJson(message.getJSONObject("customer").toString(), User.class);
                    TWRApplication.realm.beginTransaction();
                    TWRApplication.realm.delete(User.class);
                    TWRApplication.realm.copyToRealm(user);
                    TWRApplication.realm.commitTransaction();
                    SessionManager.setUser(user);
                    finalValue = true;
                } else {
                    finalValue = message.optString("error");
                }
                break;
            case "LoyaltyApp_ResetPassword":
                // The helper's result is passed on as it is, with no error check here.
                finalValue = new TWRSMSReset(mContext).getData(reply);
                break;
            case "LoyaltyApp_SendPasswordReset":
                finalValue = new TWRSendPasswordResetViaMail(mContext).getData(reply);
                // This helper signals failure by returning a JSONObject, whose error text is
                // recorded.
                if (finalValue instanceof JSONObject) fail(((JSONObject) finalValue).optString("error"));
                break;
            case "LoyaltyApp_ResetPasswordByToken":
                finalValue = new TWRResetPasswordRequest(mContext).getData(reply);
                break;
            case "LoyaltyApp_GetCustomerDataByCardCode":
            case "LoyaltyApp_GetCustomerDataByMail":
                if (isSuccess(message)) {
                    // The registration form reads the customer's record from here (RegistrationUtils.setAction).
                    finalValue = message.getJSONObject("record").toString();
                    Utils.setSharedValue(mContext, "SaporeDiMare", "record", (String) finalValue);
                } else {
                    // Not through fail(): AccessFragment shows errorDescription for these only without mError.
                    errorDescription = message.optString("error");
                }
                break;
            case "LoyaltyApp_ResendActivationMail":
                // The helper's result is not kept, so finalValue stays as before.
                new TWRResendActivationMail(mContext).getData(reply);
                break;
            case "LoyaltyApp_GetProximityStores":
                if (message.has("stores")) finalValue = listOf(message.optJSONArray("stores"), Store.class);
                else fail(message.optString("error"));
                break;
            case "LoyaltyApp_GetStoreDetails":
                // A store the server does not know leaves the object empty, which the screens read as no details.
                JSONObject details = new JSONObject();
                if (message.has("store")) {
                    // The values are Store and StoreDetail objects rather than JSON, so readers
                    // get them back by cast.
                    details.put("STORE", gson.fromJson(message.getJSONObject("store").toString(), Store.class));
                    details.put("STORE_DETAIL", gson.fromJson(message.getJSONObject("storeDetail").toString(), StoreDetail.class));
                }
                finalValue = details;
                break;
            case "LoyaltyApp_GetEnrollmentFields":
                // Parsed with no success check.
                finalValue = gson.fromJson(message.toString(), EnrollmentData.class);
                break;
            case "LoyaltyApp_GetStateprovince":
                // Here the message is an array, which optJSONObject gave as null, so it is read
                // again from root; the favourite stores branch does the same.
                finalValue = listOf(reply.getJSONObject("root").optJSONArray("message"), StateProvince.class);
                break;
            case "LoyaltyApp_GetFavoriteStores":
                finalValue = listOf(reply.getJSONObject("root").optJSONArray("message"), Store.class);
                break;
            case "LoyaltyApp_ValidateEnrollment":
                TWRValidateEnrollmentRequest validation = new TWRValidateEnrollmentRequest(mContext);
                finalValue = validation.getContent(root);
                // The validator keeps its own error text, read only when it returns FALSE.
                if (Boolean.FALSE.equals(finalValue)) fail(validation.errorDescription);
                break;
            case "LoyaltyApp_GetCustomerProfile":
            case "LoyaltyApp_UpdateCustomerProfile":
                // The customer's enrollment data is kept where RegistrationUtils.setAction("update") reads it.
                if (isSuccess(message)) Utils.setSharedValue(mContext, "SaporeDiMare", "enrollmentData", message.getJSONObject("enrollment").toString());
                else fail(message.optString("error"));
                break;
            default:
                // Any other method: an object whose Result is fail records its error; otherwise
                // the raw message value passes through, which may be an object, an array, a
                // string, or null when absent.
                if (message != null && message.optString("Result").equalsIgnoreCase("fail")) {
                    fail(message.optString("error"));
                } else {
                    finalValue = reply.getJSONObject("root").opt("message");
                }
        }
    }
}
