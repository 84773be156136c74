/*
 * One instance per application context holds setupJSON, which stays empty until initJSONSetup
 * loads the setup text that TWRAsyncTask saved. The setup lookups, colours and attachments all
 * read it, so initJSONSetup must run after each setup download for new values to show. Colour
 * lookups fall back to opaque black and string lookups to empty text instead of throwing. The
 * static helpers stand apart from the setup: shared preferences, Keystore-backed encryption of
 * stored secrets, files in the app's private directory, date reformatting, view sizing and
 * colouring, dialogs, snackbars and notification routing.
 */
package re.touchwa.saporedimare.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.nispok.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.TWRApplication;
import re.touchwa.saporedimare.activity.extra.NotificationActivity;
import re.touchwa.saporedimare.activity.main.BenefitsActivity;
import re.touchwa.saporedimare.activity.main.CouponsActivity;
import re.touchwa.saporedimare.activity.main.CustomPagesActivity;
import re.touchwa.saporedimare.activity.main.CustomerProfileActivity;
import re.touchwa.saporedimare.activity.main.FidelityPagerActivity;
import re.touchwa.saporedimare.activity.main.FriendsListActivity;
import re.touchwa.saporedimare.activity.main.GiftCardActivity;
import re.touchwa.saporedimare.activity.main.NewsActivity;
import re.touchwa.saporedimare.activity.main.PromotionsActivity;
import re.touchwa.saporedimare.activity.main.PurchasesActivity;
import re.touchwa.saporedimare.activity.main.StoresActivity;

/**
 * The setup JSON (kept in shared preferences by TWRAsyncTask) read by key, colours from the setup,
 * shared-preference helpers, dates, files, dialogs and snackbars, fonts.
 */
public class Utils {
    private static Utils mInstance;
    private Context mContext;
    /**
     * Replaced, not merged, by initJSONSetup; until then every lookup sees an empty object.
     */
    public JSONObject setupJSON = new JSONObject();

    private Utils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized Utils getInstance(Context context) {
        // A different application context yields a new instance with an empty setupJSON, so
        // initJSONSetup has to run again on it.
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new Utils(context);
        }
        return mInstance;
    }

    /* SETUP */
    public void initJSONSetup() {
        try {
            // An empty or malformed stored value makes the constructor throw, leaving an empty
            // setup rather than the previous one.
            setupJSON = new JSONObject(getStringFromShared("SHARED_SETUP", "setup"));
        } catch (JSONException e) {
            setupJSON = new JSONObject();
        }
    }

    public String getStringFromKeyInSetup(String key) {
        return getStringFromKeyInSetup(key, "");
    }

    public String getStringFromKeyInSetup(String key, String fallback) {
        // optString turns non-string values into text, so a numeric 1 comes back as "1"; an absent
        // key gives the fallback.
        return setupJSON.optString(key, fallback);
    }

    public JSONArray getJSONArrayFromKeyInSetup(String key) throws JSONException {
        // Unlike the other lookups, this throws when the key is absent or not an array.
        return setupJSON.getJSONArray(key);
    }

    public JSONObject getJSONObjectFromKeyInMessage(String key) {
        // Null when the key is absent or not an object.
        return setupJSON.optJSONObject(key);
    }

    /**
     * The first object of the setup array whose field equals value, or an empty object.
     */
    public JSONObject getJSONObjectFromKeyJSONArrayInSetup(String arrayKey, String field, String value) throws JSONException {
        JSONArray array = setupJSON.optJSONArray(arrayKey);
        // Matching ignores case and the first match wins, e.g. the code BUTTON finds an entry
        // whose code is button; a non-object element makes getJSONObject throw to the caller.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            if (obj.optString(field).equalsIgnoreCase(value)) return obj;
        }
        return new JSONObject();
    }

    /**
     * A setup colour: red, green, blue (0-255) and alpha (0-1); black when absent.
     */
    public int calculateColorInBaseOfObject(JSONObject colorObject) {
        // Alpha is scaled from 0-1 to 0-255: {"red":255,"green":128,"blue":0,"alpha":0.5} gives
        // round(127.5) = 128 and so argb(128, 255, 128, 0); a missing alpha is opaque and missing
        // channels are 0.
        return Color.argb((int) Math.round(colorObject.optDouble("alpha", 1) * 255),
                colorObject.optInt("red"), colorObject.optInt("green"), colorObject.optInt("blue"));
    }

    public int getParsedColorByCode(String code) {
        try {
            // An unknown code gives an empty object and so opaque black; the catch covers only a
            // malformed colors array.
            return calculateColorInBaseOfObject(getJSONObjectFromKeyJSONArrayInSetup("colors", "code", code));
        } catch (JSONException e) {
            return Color.BLACK;
        }
    }

    public String getAttachmentByCode(String code, Activity activity) {
        try {
            // An absent attachment or url gives empty text; Router resolves a relative url against
            // the endpoint and keeps an absolute one.
            String url = getJSONObjectFromKeyJSONArrayInSetup("attachments", "code", code).optString("url");
            return url.isEmpty() ? "" : Router.getInstance(activity).getImageUrl(url);
        } catch (JSONException e) {
            return "";
        }
    }

    public boolean checkMobileNumberViaDigits() {
        // Only a value whose text is 1 enables it; true or any other value does not.
        return getStringFromKeyInSetup("CheckMobileNumberViaDigits").equals("1");
    }

    /**
     * The setup's barcode type number, or null when it has none.
     */
    public Object getBarcodeType() throws JSONException {
        // getInt also accepts a numeric string such as "2"; a non-numeric value throws
        // JSONException.
        return setupJSON.has("BarcodeType") ? setupJSON.getInt("BarcodeType") : null;
    }

    public BarcodeFormat getBarcodeFormat() throws JSONException {
        // Goes through formatOfType, so an unknown number gives Code 128.
        return BarcodeGenerator.formatOfType((int) getBarcodeType());
    }

    /* SHARED PREFERENCES */
    public String getStringFromShared(String file, String key) {
        return getStringFromShared(mContext, file, key);
    }

    public static String getStringFromShared(Context context, String file, String key) {
        // A missing key reads as empty text.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setSharedValue(Context context, String file, String key, String value) {
        // apply writes to disk in the background, while reads see the new value at once.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void clearSharedValue(Context context, String file, String key) {
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        preferences.edit().remove(key).apply();
    }

    /**
     * The secret encrypted with a key that the Android Keystore holds, as "iv:data" in Base64, so
     * shared preferences never keep it in clear text. Without such a key it is not kept at all.
     */
    public static String encryptSecret(String secret) {
        // KeyGenParameterSpec needs Android M, so older systems get an empty result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return "";
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Encrypt mode lets the cipher pick a fresh random IV on each call, so the same secret
            // encrypts differently each time and the IV must be stored with the data.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey());
            byte[] data = cipher.doFinal(secret.getBytes("UTF-8"));
            // Base64 never contains a colon, so the colon separates IV and ciphertext without
            // ambiguity for decryptSecret's split.
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The secret that encryptSecret stored. A value kept before it was encrypted is read as it is.
     */
    public static String decryptSecret(String stored) {
        try {
            // A value with no colon has no second part and throws, so the catch returns it
            // unchanged.
            String[] parts = stored.split(":");
            byte[] iv = Base64.decode(parts[0], Base64.NO_WRAP);
            byte[] data = Base64.decode(parts[1], Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag length matches the tag GCM adds when encrypting with this key; a
            // tampered or foreign value fails the tag check and is likewise returned as stored.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, iv));
            return new String(cipher.doFinal(data), "UTF-8");
        } catch (Exception e) {
            return stored;
        }
    }

    private static SecretKey secretKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // The key is created once under this alias and reused afterwards, so values stay
        // decryptable across runs; the key material never leaves the Keystore.
        if (keyStore.containsAlias("SETUP_USER")) return (SecretKey) keyStore.getKey("SETUP_USER", null);
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // GCM with no padding matches the AES/GCM/NoPadding transformation used by both
        // encryptSecret and decryptSecret.
        generator.init(new KeyGenParameterSpec.Builder("SETUP_USER", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    /* NETWORK AND FILES */
    public static boolean checkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // True only with an active network that reports itself connected; it does not check that
        // the server answers.
        return info != null && info.isConnected();
    }

    public static Uri getFileFromName(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // Null when no such file exists in the app's private directory.
        return file.exists() ? Uri.fromFile(file) : null;
    }

    public static Uri createFileWithName(Context context, byte[] data, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // Overwrites any file of that name; the stream is closed either way, and null signals a
        // failed write.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /* DATES */
    public static String formatDateFromStringByFormat(String date, String format) {
        // The timestamp pattern is tried first because parse reads only a leading match: a
        // date-only pattern first would also accept a timestamp and drop its time.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                // A date-only string fails the first pattern, which needs the T and the time, and
                // matches the second; month and day names in the output use Italian.
                Date parsed = new SimpleDateFormat(pattern, Locale.ITALY).parse(date);
                return new SimpleDateFormat(format, Locale.ITALY).format(parsed);
            } catch (Exception ignored) {
            }
        }
        // Text neither pattern parses is returned unchanged.
        return date;
    }

    /* VIEWS */
    public void setButtonBackgroundColor(View button, String backgroundCode, String textCode) {
        button.setBackgroundColor(getParsedColorByCode(backgroundCode));
        // Reaches every TextView inside the button, however deeply nested.
        setTextColor(button, getParsedColorByCode(textCode));
    }

    /**
     * A rounded button with a border of borderWidth px in the borderCode colour.
     */
    public void setButtonBackgroundColor(TextView button, String backgroundCode, String textCode, int borderWidth, String borderCode) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getParsedColorByCode(backgroundCode));
        drawable.setStroke(borderWidth, getParsedColorByCode(borderCode));
        // The corner radius is 15 pixels, not density-scaled.
        drawable.setCornerRadius(15);
        button.setBackground(drawable);
        button.setTextColor(getParsedColorByCode(textCode));
    }

    private static void setTextColor(View view, int color) {
        // Views that are neither a TextView nor a ViewGroup are left as they are.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setTextColor(((ViewGroup) view).getChildAt(i), color);
            }
        }
    }

    public static void setListViewHeightBasedOnChildren(ListView listView, float factor) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh without a recycled view and measured unconstrained, so rows
            // take their natural size.
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Rows plus the dividers between them, times factor: three 100 px rows with 2 px dividers
        // and factor 1.5 give (300 + 2 * 2) * 1.5 = 456.
        params.height = (int) ((height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)) * factor);
        listView.setLayoutParams(params);
    }

    /**
     * Sets the text in the first font of the list found in assets/fonts, else in the app's fonts.
     */
    public static void generateTextWithCalligraphy(TextView textView, String text, List<String> fonts) {
        textView.setText(text);
        Typeface typeface = TWRApplication.getTypeface(textView.getContext(), fonts);
        // The current typeface stays when no listed font is found.
        if (typeface != null) textView.setTypeface(typeface);
    }

    public MaterialDialog createMaterialDialog(Activity activity, String title, String content, String positive) {
        return createMaterialDialog(activity, title, content, positive, null, null);
    }

    public MaterialDialog createMaterialDialog(Activity activity, String title, String content, String positive, String negative, MaterialDialog.ButtonCallback callback) {
        // The positive button takes the setup colour with code button.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .content(content)
                .positiveText(positive)
                .positiveColor(getParsedColorByCode("button"));
        if (title != null) builder.title(title);
        // An empty negative text adds no second button.
        if (negative != null && !negative.isEmpty()) builder.negativeText(negative);
        if (callback != null) builder.callback(callback);
        // Built but not shown; the caller calls show.
        return builder.build();
    }

    public Snackbar createSnackbar(Context context, String title, String message, boolean success) {
        // Accent colour for success and red otherwise, long duration; the snackbar is returned
        // unshown.
        return Snackbar.with(context)
                .text(message)
                .color(context.getResources().getColor(success ? R.color.colorAccent : R.color.redAlert))
                .textColor(Color.WHITE)
                .duration(Snackbar.SnackbarDuration.LENGTH_LONG);
    }

    /**
     * The screen a notification's custom JSON names by its commandType (as a tile's); a target
     * that must be fetched first opens NotificationActivity, which fetches it.
     */
    public static Intent getNotificationIntent(Context context, JSONObject customJson) {
        Class<?> screen;
        // An absent commandType reads as empty text and goes to the default branch.
        switch (customJson.optString("commandType")) {
            case "NewsList": screen = NewsActivity.class; break;
            case "PromotionsList": screen = PromotionsActivity.class; break;
            case "CustomPages": screen = CustomPagesActivity.class; break;
            case "CouponsList": screen = CouponsActivity.class; break;
            case "GiftList": screen = GiftCardActivity.class; break;
            case "BenefitsList": screen = BenefitsActivity.class; break;
            case "Points": screen = FidelityPagerActivity.class; break;
            case "PurchasesList": screen = PurchasesActivity.class; break;
            case "FriendsList": screen = FriendsListActivity.class; break;
            case "StoresList": screen = StoresActivity.class; break;
            case "Profile": screen = CustomerProfileActivity.class; break;
            default:
                // The whole custom JSON travels as text; NEW_TASK lets a non-Activity context
                // start the screen.
                return new Intent(context, NotificationActivity.class).putExtra("custom_json", customJson.toString())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The value field becomes the screen's contentToken, or empty text when absent.
        return new Intent(context, screen).putExtra("contentToken", customJson.optString("value"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
