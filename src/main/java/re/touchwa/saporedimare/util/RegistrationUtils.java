/*
 * Builds the Android rows of a registration or profile-update form from EnrollmentData properties,
 * prefills them from a stored record or a saved Facebook profile, and reads them back into a
 * JSONObject. A caller gets the shared instance with getInstance; setAction and
 * checkForFacebookUser must run before the create methods for any prefilling to happen. Each
 * returned row is tagged with its Property and placed in a section container. Choice rows keep
 * their selection in static fields that the validation step reads. generateJSONObjectFromData
 * walks the sections and has putValueToJSONObject check each row by type, returning either the
 * data or an error Snackbar.
 */
package re.touchwa.saporedimare.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.activity.registration.NewAccountActivity;
import re.touchwa.saporedimare.customclass.TWRSpinner;
import re.touchwa.saporedimare.customclass.TWRSwitch;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.model.EnrollmentData;
import re.touchwa.saporedimare.model.FacebookUser;
import re.touchwa.saporedimare.model.Request;
import re.touchwa.saporedimare.model.StateProvince;
import re.touchwa.saporedimare.model.Store;
import re.touchwa.saporedimare.model.User;
import re.touchwa.saporedimare.request.TWRAsyncTask;

/**
 * Acts both as the row factory and as the Closure for the province prefill request started in
 * createStateProvince. Its instance fields asyncTask, userEnrollmentData and the state/province
 * row views therefore belong to the one shared instance, so building a second state/province row
 * through it replaces the row that exec fills.
 */
public class RegistrationUtils implements Closure {

    /**
     * There is one shared instance per application, and mContext stays the context of the first
     * getInstance call in it; contexts passed to later calls are ignored.
     */
    private static RegistrationUtils mInstance;
    /**
     * Context used for inflation, resources, shared preferences and Utils lookups by both instance
     * and static methods; only the constructor assigns it, so it is the context of the latest
     * instance created.
     */
    private static Context mContext;
    /**
     * Activity that registrationError builds its snackbar from; generateJSONObjectFromData sets it
     * at the start of each pass, so a pass through that method never reaches registrationError
     * with it unset.
     */
    public static Activity mActivity;
    /**
     * These selection indices and codes are static. They are shared by every form built through
     * this class and keep their values from one screen to the next until they are overwritten; the
     * province is cleared by each new state/province row and by a change of country. A value of -1
     * means nothing is selected, and it also opens the choice dialog with no row checked.
     */
    private static int educationSelectedIndex = -1;
    private static int occupationSelectedIndex = -1;
    private static int storeSelectedIndex = -1;
    public static int countrySelectedIndex = -1;
    public static String countrySelectedIsoCode = "";
    public static int provinceSelectedIndex = -1;
    public static String provinceSelectedCode = "";
    /**
     * Task for the stored-province lookup made by createStateProvince; exec reads its finalValue
     * and mError, so it must be assigned before exec runs.
     */
    TWRAsyncTask asyncTask;
    private String action = "";
    /**
     * Stored record parsed by setAction. Rows read it by property name with optString, so a
     * missing key yields the default each row passes, for example "0" for a switch or "" for a
     * text field.
     */
    private JSONObject userEnrollmentData = new JSONObject();
    /**
     * Views of the most recently built state/province row. The country dialog clears them when the
     * country changes and exec fills them with the stored province; they stay null until
     * createStateProvince runs, which the country dialog checks before touching them.
     */
    private TextView stateProvinceLabel;
    private TextView stateProvinceValue;
    /**
     * Facebook profile loaded by checkForFacebookUser, or null. When set it wins over the stored
     * record for the email and gender rows; the date row applies it first and then lets a stored
     * record overwrite it.
     */
    private static FacebookUser profile;
    /**
     * Holds an empty User when setAction found stored data; none of its fields are read, only
     * whether it is null.
     */
    private static User user;
    /**
     * Set by the first validation error of a pass and returned by generateJSONObjectFromData in
     * place of the data; it stays null when no row called registrationError.
     */
    public static Snackbar errorSnackbar;

    /**
     * Private so instances only come from getInstance; it overwrites the static context that the
     * static methods also use.
     */
    private RegistrationUtils(Context context) {
        mContext = context;
    }

    /**
     * Loads the stored record rows prefill from: an action of "update", in any letter case, reads
     * the enrollmentData preference, and any other action reads record, both from the private
     * SaporeDiMare preferences.
     */
    public void setAction(String action) {
        this.action = action;
        SharedPreferences sharedPref = mContext.getSharedPreferences("SaporeDiMare", Context.MODE_PRIVATE);
        String userData;
        if (action.equalsIgnoreCase("update")) {
            userData = sharedPref.getString("enrollmentData", "");
        } else {
            userData = sharedPref.getString("record", "");
        }
        // The rows are prefilled from the stored data only while user is set.
        user = TextUtils.isEmpty(userData) ? null : new User();
        // An empty string does not parse, so with no stored data the JSONException is caught and
        // userEnrollmentData keeps whatever it held before, an empty object on a fresh instance;
        // user is null in that case, so no row reads it.
        try {
            userEnrollmentData = new JSONObject(userData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared instance, replacing it when none exists or when the given context's
     * application context is a different object. The check is by reference, so any two contexts of
     * the same application reuse the instance, while a replacement starts with fresh instance
     * fields such as an empty userEnrollmentData.
     */
    public static RegistrationUtils getInstance(Context context) {
        if (mInstance == null || mContext.getApplicationContext() != context.getApplicationContext()) {
            mInstance = new RegistrationUtils(context);
        }

        return mInstance;
    }

    /**
     * Stores the activity used by registrationError; generateJSONObjectFromData sets it as well,
     * so this matters for calls to putValueToJSONObject made outside that method.
     */
    public static void setmActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Rebuilds profile from the saved Facebook JSON read through Utils, so getInstance must have
     * set the context first. An empty saved value clears profile and missing keys become empty
     * strings through optString. Text that is not valid JSON throws before profile is reassigned,
     * so the previous profile stays.
     */
    public static void checkForFacebookUser() {
        Utils utils = Utils.getInstance(mContext);
        String facebookprofile = utils.getStringFromShared("SHARED_PROFILE", "facebook");
        if (facebookprofile.equalsIgnoreCase("")) {
            profile = null;
        } else {
            try {
                JSONObject profileJson = new JSONObject(facebookprofile);
                profile = new FacebookUser();
                profile.setId(profileJson.optString("id", ""));
                profile.setName(profileJson.optString("name", ""));
                profile.setEmail(profileJson.optString("email", ""));
                profile.setGender(profileJson.optString("gender", ""));
                profile.setBirthday(profileJson.optString("birthday", ""));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a password section in code: two mandatory tkPassword string properties, Password and
     * PasswordConfirmation, each limited to 255 characters, with the setup's passwordComplexity
     * text as footer. Their type sends them through the name/surname/password branch of
     * putValueToJSONObject, so an empty one raises the generic error, and createPasswordView gives
     * the confirmation field the Done action because of its name.
     */
    public EnrollmentData.EnrollmentProperty createPasswordProperty() {

        EnrollmentData.EnrollmentProperty newEnrollmentProperty = new EnrollmentData.EnrollmentProperty();
        newEnrollmentProperty.section = mContext.getResources().getString(R.string.REGISTRATION_password);
        newEnrollmentProperty.footer = Utils.getInstance(mContext).getStringFromKeyInSetup("passwordComplexity");

        ArrayList<EnrollmentData.Property> properties = new ArrayList<>();

        EnrollmentData.Property password = new EnrollmentData.Property();
        password.name = "Password";
        password.label = mContext.getResources().getString(R.string.REGISTRATION_password);
        password.type = "tkPassword";
        password.mandatory = true;
        password.list = false;
        password.primitive = "string";
        password.length = 255;
        password.decimals = 0;
        password.minValue = "";
        password.maxValue = "";
        password.enumerated = false;

        EnrollmentData.Property passwordConfirmation = new EnrollmentData.Property();
        passwordConfirmation.name = "PasswordConfirmation";
        passwordConfirmation.label = mContext.getResources().getString(R.string.REGISTRATION_password_confirmation);
        passwordConfirmation.type = "tkPassword";
        passwordConfirmation.mandatory = true;
        passwordConfirmation.list = false;
        passwordConfirmation.primitive = "string";
        passwordConfirmation.length = 255;
        passwordConfirmation.decimals = 0;
        passwordConfirmation.minValue = "";
        passwordConfirmation.maxValue = "";
        passwordConfirmation.enumerated = false;

        properties.add(password);
        properties.add(passwordConfirmation);

        newEnrollmentProperty.properties = properties;

        return newEnrollmentProperty;
    }

    /**
     * Builds a one-property section whose property is also set as the section's single property.
     * Its type lnkPrivacy with primitive string matches no branch of putValueToJSONObject, so the
     * row is shown but never adds a value to the JSON. The label comes from the setup key
     * ViewPrivacyLabel, falling back to the privacy_policy string.
     */
    public EnrollmentData.EnrollmentProperty createPrivacyProperty() {
        EnrollmentData.EnrollmentProperty newEnrollmentProperty = new EnrollmentData.EnrollmentProperty();
        newEnrollmentProperty.section = "lnkPrivacy";

        ArrayList<EnrollmentData.Property> properties = new ArrayList<>();
        String privacyLabel = Utils.getInstance(mContext).getStringFromKeyInSetup("ViewPrivacyLabel", mContext.getString(R.string.privacy_policy));

        EnrollmentData.Property privacy = new EnrollmentData.Property();
        privacy.name = "Privacy";
        privacy.label = privacyLabel;
        privacy.type = "lnkPrivacy";
        privacy.mandatory = false;
        privacy.list = false;
        privacy.primitive = "string";

        properties.add(privacy);

        newEnrollmentProperty.property = privacy;
        newEnrollmentProperty.properties = properties;
        return newEnrollmentProperty;
    }

    /**
     * Returns the builder unshown so each caller calls show() itself; every chooser here passes
     * its current static index as defaultSelectedIndex, and the radio widget and the button take
     * the setup color coded background.
     */
    public MaterialDialog.Builder createSingleChoiceListDialog(final Activity activity, String title, String[] values, int defaultSelectedIndex, MaterialDialog.ListCallbackSingleChoice listCallbackSingleChoice) {
        Utils utils = Utils.getInstance(activity);
        return new MaterialDialog.Builder(activity)
                .title(title)
                .positiveText(R.string.choose)
                .items(values)
                .itemsCallbackSingleChoice(defaultSelectedIndex, listCallbackSingleChoice)
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.colorPrimaryDark)
                .contentColorRes(R.color.colorPrimaryDark)
                .widgetColor(utils.getParsedColorByCode("background"))
                .positiveColor(utils.getParsedColorByCode("background"));
    }

    /**
     * Builds a yes/no row. A mandatory property gets an asterisk, so a label Newsletter becomes
     * Newsletter*. With stored data the switch is checked only when the stored string is "1", and
     * a missing key reads as "0"; putValueToJSONObject later sends 1 or 0.
     */
    public View createSwitchView(final EnrollmentData.Property property, LinearLayout container, boolean isLastChild, Utils utils) {

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View inflate = inflater.inflate(R.layout.inflate_registration_switch_button, container, false);
        final TextView label = (TextView) inflate.findViewById(R.id.label);
        final TWRSwitch twrSwitch = (TWRSwitch) inflate.findViewById(R.id.switcher);
        View divider = inflate.findViewById(R.id.divider);

        label.setText(property.label);

        if (property.mandatory) {
            label.setText(String.format("%1$s*", property.label));
        }

        final int color = utils.getParsedColorByCode("textColor");
        label.setTextColor(color);

        if (user != null) {
            twrSwitch.setChecked(userEnrollmentData.optString(property.name, "0").equalsIgnoreCase("1"));
        }

        inflate.setTag(property);

        // putValueToJSONObject turns the label red for an unchecked switch; any later toggle,
        // either way, restores the configured color, and the color test leaves a label that is not
        // red untouched.
        twrSwitch.setOnCheckedChangeListener(new TWRSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(TWRSwitch view, boolean isChecked) {
                if (label.getCurrentTextColor() == mContext.getResources().getColor(R.color.redAlert))
                    label.setTextColor(color);
            }
        });

        // The last row of a section hides its divider; every row builder here follows the same
        // rule.
        if (isLastChild)
            divider.setVisibility(View.GONE);

        return inflate;
    }

    /**
     * Builds a free-text phone row. The length filter stops input at property.length characters,
     * so with a length of 15 a sixteenth character is refused, and a length of 0 would accept
     * none. The helper line shows the MANDATORY text only for mandatory properties.
     */
    public View createPhoneNumberView(EnrollmentData.Property property, LinearLayout container, boolean isLastChild, Utils utils) {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View inflate = inflater.inflate(R.layout.inflate_registration_phone_number, container, false);
        EditText editText = (EditText) inflate.findViewById(R.id.editText);
        View divider = inflate.findViewById(R.id.divider);

        int color = utils.getParsedColorByCode("textColor");
        int colorDisabled = utils.getParsedColorByCode("background");

        editText.setHint(property.label);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(property.length)});
        editText.setTextColor(color);
        if (property.mandatory)
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        else
            editText.setHelper(null);
        if (user != null)
            editText.setText(userEnrollmentData.optString(property.name, ""));

        inflate.setTag(property);

        if (isLastChild)
            divider.setVisibility(View.GONE);

        return inflate;
    }

    /**
     * Text color comes from the setup colors entry whose code is textColor; if that lookup throws
     * a JSONException the row falls back to black. The remaining row builders repeat this lookup.
     */
    public View createEmailView(EnrollmentData.Property property, LinearLayout container, boolean isLastChild, Utils utils) {
        int baseColor;
        try {
            baseColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            baseColor = Color.BLACK;
        }

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View inflate = inflater.inflate(R.layout.inflate_registration_email, container, false);
        EditText editText = (EditText) inflate.findViewById(R.id.editText);
        View divider = inflate.findViewById(R.id.divider);

        int color = baseColor;

        editText.setHint(property.label);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(property.length)});
        editText.setTextColor(color);
        if (property.mandatory)
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        else
            editText.setHelper(null);
        // A saved Facebook email wins over the stored record; the record is used only when no
        // profile is loaded.
        if (profile != null)
            editText.setText(profile.getEmail());
        else if (user != null)
            editText.setText(userEnrollmentData.optString(property.name, ""));

        inflate.setTag(property);

        if (isLastChild)
            divider.setVisibility(View.GONE);

        return inflate;
    }

    /**
     * Builds a spinner row whose adapter lists property.items labels in order, so spinner position
     * i is item i; putValueToJSONObject relies on that to send items.get(position).value. The hint
     * view, not an asterisk, marks a mandatory gender.
     */
    public View createGenderView(EnrollmentData.Property property, LinearLayout container, boolean isLastChild, Utils utils) {
        int baseColor;
        try {
            baseColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            baseColor = Color.BLACK;
        }
        final int COLOR_NORMAL = baseColor;
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View inflate = inflater.inflate(R.layout.inflate_registration_gender, container, false);
        TextView label = (TextView) inflate.findViewById(R.id.label);
        TextView hint = (TextView) inflate.findViewById(R.id.hint);
        TWRSpinner spinner = (TWRSpinner) inflate.findViewById(R.id.spinner);
        View divider = inflate.findViewById(R.id.divider);

        final String[] values = new String[property.items.size()];
        for (int i = 0; i < property.items.size(); i++) values[i] = property.items.get(i).label;
        ArrayAdapter adapter = new ArrayAdapter(mContext, R.layout.row_spinner, values);
        adapter.setDropDownViewResource(R.layout.row_spinner_dropdown);
        spinner.setAdapter(adapter);
        ((com.rey.material.widget.TextView) spinner.getSelectedView().findViewById(R.id.row_spn_tv)).setTextColor(COLOR_NORMAL);

        label.setText(property.label);
        label.setTextColor(COLOR_NORMAL);


        // A Facebook gender string is matched case-insensitively against item names; with no match
        // the spinner keeps its first item, and with several matches the last one is selected.
        if (profile != null) {
            for (int i = 0; i < property.items.size(); i++)
                if (property.items.get(i).name.equalsIgnoreCase(profile.getGender()))
                    spinner.setSelection(i);
        } else if (user != null) {
            // The stored value is parsed as an integer and compared with each item's numeric
            // value, a missing key counting as "1". Text that is not a number throws inside the
            // try on every pass, so no item is selected and the first one stays.
            for (int i = 0; i < property.items.size(); i++) {
                try {
                    int gender = Integer.valueOf(userEnrollmentData.optString(property.name, "1"));
                    if (property.items.get(i).value == gender)
                        spinner.setSelection(i);
                } catch (Exception e) {

                }
            }
        }

        inflate.setTag(property);

        hint.setVisibility((property.mandatory) ? View.VISIBLE : View.GONE);

        if (isLastChild)
            divider.setVisibility(View.GONE);

        return inflate;
    }

    /**
     * Builds a country chooser whose label shows the display name and whose value view holds the
     * ISO code. putValueToJSONObject reads the static countrySelectedIndex and
     * countrySelectedIsoCode rather than these views, and the index refers to the sorted list from
     * getCountryList.
     */
    public View createCountryView(final Activity activity, final EnrollmentData.Property property, LinearLayout container, boolean isLastChild, Utils utils) {
        int baseColor;
        try {
            baseColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            baseColor = Color.BLACK;
        }
        final int COLOR_NORMAL = baseColor;
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View inflate = inflater.inflate(R.layout.inflate_registration_country_selection, container, false);
        final TextView label = (TextView) inflate.findViewById(R.id.label);
        final TextView value = (TextView) inflate.findViewById(R.id.value);
        TextView hint = (TextView) inflate.findViewById(R.id.hint);
        View divider = inflate.findViewById(R.id.divider);

        label.setHint(property.label);

        label.setTextColor(COLOR_NORMAL);

        // The setup's DefaultCountry preselects a country, then a stored record overrides it: with
        // DefaultCountry IT and a stored value FR the row ends on FR's display name and
        // countrySelectedIsoCode is FR. If neither matches, the selection left by an earlier form
        // remains.
        final String defaultCountryIsoCode = utils.getStringFromKeyInSetup("DefaultCountry");
        final List<CountryObject> countryObjects = getCountryList();
        if (!TextUtils.isEmpty(defaultCountryIsoCode)) {
            int indexCount = 0;
            for (CountryObject countryObject : countryObjects) {
                if (countryObject.isoCode.equalsIgnoreCase(defaultCountryIsoCode)) {
                    countrySelectedIndex = indexCount;
                    countrySelectedIsoCode = countryObject.isoCode;
                    label.setText(countryObject.countryName);
                    value.setText(countryObject.isoCode);
                }
                indexCount++;
            }
        }
        if (user != null) {
            int index = 0;
            for (CountryObject countryObject : countryObjects) {
                if (countryObject.isoCode.equalsIgnoreCase(userEnrollmentData.optString(property.name, ""))) {
                    label.setText(countryObject.countryName);
                    value.setText(countryObject.isoCode);
                    countrySelectedIndex = index;
                    countrySelectedIsoCode = countryObjects.get(countrySelectedIndex).isoCode;
                    label.setError(null);
                }
                index++;
            }
        }

        // The names are rebuilt on each click from the list captured when the row was built, so
        // the dialog's row number which is an index into countryObjects.
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] values = new String[countryObjects.size()];
                int index = 0;
                for (CountryObject countryObject : countryObjects) {
                    values[index] = countryObject.countryName;
                    index++;
                }

                createSingleChoiceListDialog(activity, property.label, values, countrySelectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // A negative position means no row was checked, so nothing is changed.
                        if (which < 0) return false;
                        try {
                            // The province chosen for another country no longer holds.
                            if (which != countrySelectedIndex) {
                                provinceSelectedIndex = -1;
                                provinceSelectedCode = "";
                                if (stateProvinceLabel != null) {
                                    stateProvinceLabel.setText("");
                                    stateProvinceValue.setText("");
                                }
                            }
                            label.setText(countryObjects.get(which).countryName);
                            value.setText(countryObjects.get(which).isoCode);
                            countrySelectedIndex = which;
                            countrySelectedIsoCode = countryObjects.get(countrySelectedIndex).isoCode;
                            label.setError(null);
                        } catch (Exception e) {

                        }
                        return true;
                    }
                }).show();
            }
        });

        inflate.setTag(property);

        hint.setVisibility((property.mandatory) ? View.VISIBLE : View.GONE);

        if (isLastChild)
            divider.setVisibility(View.GONE);

        return inflate;
    }

    /**
     * Builds a chooser over a JSONArray of objects with code and description. Type kEducation
     * keeps its choice in educationSelectedIndex and any other type in occupationSelectedIndex, so
     * both kinds can use this builder without overwriting each other. The label shows the
     * description and the value view holds the code that putValueToJSONObject sends.
     */
    public View createEducationOccupation(final Activity activity, final EnrollmentData.Property property, LinearLayout container, boolean isLastChild, final JSONArray items, Utils utils) {
        int baseColor;
        try {
            baseColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            baseColor = Color.BLACK;
        }
        final int COLOR_NORMAL = baseColor;
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View inflate = inflater.inflate(R.layout.inflate_registration_country_selection, container, false);
        final TextView label = (TextView) inflate.findViewById(R.id.label);
        final TextView value = (TextView) inflate.findViewById(R.id.value);
        View divider = inflate.findViewById(R.id.divider);

        label.setHint(property.label);

        label.setTextColor(COLOR_NORMAL);

        if (user != null) {
            String recordValue = userEnrollmentData.optString(property.name, "");

            // Every element is compared with the stored code, so when several share it the last
            // one wins; an element that is not an object makes optJSONObject return null, and the
            // resulting exception is only logged.
            for (int i = 0; i < items.length(); i++) {
                JSONObject currentObject = items.optJSONObject(i);
                try {
                    if (currentObject.optString("code").equals(recordValue)) {
                        label.setText(currentObject.optString("description"));
                        value.setText(currentObject.optString("code"));
                        label.setError(null);

                        if (property.type.equals("kEducation")) {
                            educationSelectedIndex = i;
                        } else {
                            occupationSelectedIndex = i;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Descriptions are rebuilt in array order on each click, so the dialog's position indexes
        // items directly, and the matching static index decides which row opens checked.
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] values = new String[items.length()];
                for (int i = 0; i < items.length(); i++) {
                    values[i] = items.optJSONObject(i).optString("description");
                }

                int index = property.type.equals("kEducation") ? educationSelectedIndex : occupationSelectedIndex;

                createSingleChoiceListDialog(activity, property.label, values, index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (which < 0) return false;
                        try {
                            JSONObject selectedItem = items.optJSONObject(which);
                            label.setText(selectedItem.optString("description"));
                            value.setText(selectedItem.optString("code"));

                            if (property.type.equals("kEducation")) {
                                educationSelectedIndex = which;
                            } else {
                                occupationSelectedIndex = which;
                            }
                            label.setError(null);
                        } catch (Exception e) {

                        }
                        return true;
                    }
                }).show();
            }
        });

        inflate.setTag(property);

        if (isLastChild)
            divider.setVisibility(View.GONE);

        return inflate;
    }

    /**
     * Builds a favorite-store chooser over a Store list, like the education builder but with
     * storeSelectedIndex and each store's code and description. An empty stored code skips the
     * lookup, so no store is preselected; a mandatory store left empty gets the MANDATORY error on
     * its label during validation.
     */
    public View createFavoriteStore(final Activity activity, final EnrollmentData.Property property, LinearLayout container, boolean isLastChild, final ArrayList<Store> items, Utils utils) {
        int baseColor;
        try {
            baseColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            baseColor = Color.BLACK;
        }
        final int COLOR_NORMAL = baseColor;
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View inflate = inflater.inflate(R.layout.inflate_registration_country_selection, container, false);
        final TextView label = (TextView) inflate.findViewById(R.id.label);
        final TextView value = (TextView) inflate.findViewById(R.id.value);
        TextView hint = (TextView) inflate.findViewById(R.id.hint);
        View divider = inflate.findViewById(R.id.divider);

        label.setHint(property.label);

        label.setTextColor(COLOR_NORMAL);

        hint.setVisibility((property.mandatory) ? View.VISIBLE : View.GONE);

        if (user != null) {
            String recordValue = userEnrollmentData.optString(property.name, "");

            if (!recordValue.equals("")) {
                for (int i = 0; i < items.size(); i++) {
                    Store currentObject = items.get(i);
                    if (currentObject.getCode().equals(recordValue)) {
                        label.setText(currentObject.getDescription());
                        value.setText(currentObject.getCode());
                        label.setError(null);

                        storeSelectedIndex = i;
                    }
                }
            }
        }

        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] values = new String[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    values[i] = items.get(i).getDescription();
                }

                createSingleChoiceListDialog(activity, property.label, values, storeSelectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (which < 0) return false;
                        try {
                            Store selectedItem = items.get(which);
                            label.setText(selectedItem.getDescription());
                            value.setText(selectedItem.getCode());

                            storeSelectedIndex = which;
                            label.setError(null);
                        } catch (Exception e) {

                        }
                        return true;
                    }
                }).show();
            }
        });

        inflate.setTag(property);

        if (isLastChild)
            divider.setVisibility(View.GONE);

        return inflate;
    }

    /**
     * Click handler of a state/province row: it requests the provinces of the selected country
     * and, in its exec, opens the choice dialog over the row it was built for. It keeps its own
     * task field, separate from the outer one used for prefilling.
     */
    private class LoadStateProvinces implements View.OnClickListener, Closure {
        Activity mActivity;
        View view;
        TWRAsyncTask asyncTask;

        public LoadStateProvinces(Activity activity, View view) {
            mActivity = activity;
            this.view = view;
        }

        /**
         * Without a selected country no request is made and this row's label shows the no-country
         * error. Once the country dialog has set countrySelectedIsoCode, a click builds a
         * LoyaltyApp_GetStateprovince request whose only parameter is that ISO code and hands this
         * object to the task as its Closure.
         */
        @Override
        public void onClick(View v) {
            if (countrySelectedIsoCode.equals("")) {
                TextView label = (TextView) view.findViewById(R.id.label);
                label.setError(mContext.getResources().getString(R.string.REGISTRATION_no_country_selected));
                return;
            }
            ArrayList<Request> requests = new ArrayList<>();
            ArrayList<String> params = new ArrayList<>();
            params.add(countrySelectedIsoCode);
            requests.add(new Request("LoyaltyApp_GetStateprovince", params));
            asyncTask = new TWRAsyncTask(mActivity, requests, this);
        }

        /**
         * Passes its own task to showListOfStateProvince; any exception while showing the list is
         * swallowed, so a failed request opens no dialog.
         */
        @Override
        public void exec(Object object) throws JSONException {
            try {
                showListOfStateProvince(asyncTask, mActivity, view);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Builds the state/province row and registers its views in the instance fields used by the
     * country dialog and exec. With stored data it requests the provinces of the stored
     * Address.Country, whatever this property's name, and exec then selects the stored
     * Address.StateProvince; otherwise the row stays empty until a click loads the list.
     */
    public View createStateProvince(final Activity activity, final EnrollmentData.Property property, LinearLayout container, boolean isLastChild, Utils utils) {
        int baseColor;
        try {
            baseColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            baseColor = Color.BLACK;
        }
        final int COLOR_NORMAL = baseColor;
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View inflate = inflater.inflate(R.layout.inflate_registration_country_selection, container, false);
        stateProvinceLabel = (TextView) inflate.findViewById(R.id.label);
        stateProvinceValue = (TextView) inflate.findViewById(R.id.value);
        // A new row starts with no province; a stored user's is selected again by exec.
        provinceSelectedIndex = -1;
        provinceSelectedCode = "";
        TextView hint = (TextView) inflate.findViewById(R.id.hint);
        View divider = inflate.findViewById(R.id.divider);

        stateProvinceLabel.setHint(property.label);

        stateProvinceLabel.setTextColor(COLOR_NORMAL);

        stateProvinceLabel.setOnClickListener(new LoadStateProvinces(activity, inflate));
        if (user != null) {
            ArrayList<Request> requests = new ArrayList<>();
            ArrayList<String> params = new ArrayList<>();
            params.add(userEnrollmentData.optString("Address.Country"));
            requests.add(new Request("LoyaltyApp_GetStateprovince", params));
            asyncTask = new TWRAsyncTask(activity, requests, this);
        }

        inflate.setTag(property);

        hint.setVisibility((property.mandatory) ? View.VISIBLE : View.GONE);

        if (isLastChild)
            divider.setVisibility(View.GONE);

        return inflate;
    }

    /**
     * Builds a zip code text row limited to property.length characters and prefilled from the
     * stored record. putValueToJSONObject reads it as tkZipCode: an empty value is left out of the
     * JSON and raises the generic error only when the property is mandatory.
     */
    public View createZipCode(EnrollmentData.Property property, LinearLayout container, boolean isLastChild, Utils utils) {
        int baseColor;
        try {
            baseColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            baseColor = Color.BLACK;
        }
        final int COLOR_NORMAL = baseColor;
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View inflate = inflater.inflate(R.layout.inflate_registration_zip_code, container, false);
        EditText editText = (EditText) inflate.findViewById(R.id.editText);
        View divider = inflate.findViewById(R.id.divider);

        editText.setHint(property.label);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(property.length)});
        editText.setTextColor(COLOR_NORMAL);
        if (user != null)
            editText.setText(userEnrollmentData.optString(property.name, ""));
        if (property.mandatory)
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        else
            editText.setHelper(null);

        inflate.setTag(property);

        if (isLastChild)
            divider.setVisibility(View.GONE);

        return inflate;
    }

    /**
     * Built the same way as the zip code row with its own layout; its text is read as tkCity under
     * the same empty-value rules.
     */
    public View createCity(EnrollmentData.Property property, LinearLayout container, boolean isLastChild, Utils utils) {
        int baseColor;
        try {
            baseColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            baseColor = Color.BLACK;
        }
        final int COLOR_NORMAL = baseColor;
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View inflate = inflater.inflate(R.layout.inflate_registration_city, container, false);
        EditText editText = (EditText) inflate.findViewById(R.id.editText);
        View divider = inflate.findViewById(R.id.divider);

        editText.setHint(property.label);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(property.length)});
        editText.setTextColor(COLOR_NORMAL);
        if (user != null)
            editText.setText(userEnrollmentData.optString(property.name, ""));
        if (property.mandatory)
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        else
            editText.setHelper(null);

        inflate.setTag(property);

        if (isLastChild)
            divider.setVisibility(View.GONE);

        return inflate;
    }

    /**
     * Built the same way for a street address; tkAddress is checked like the city and zip rows, so
     * a mandatory empty address gets a one-space error on the field and creates the shared error
     * snackbar.
     */
    public View createAddress(EnrollmentData.Property property, LinearLayout container, boolean isLastChild, Utils utils) {
        int baseColor;
        try {
            baseColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            baseColor = Color.BLACK;
        }
        final int COLOR_NORMAL = baseColor;
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View inflate = inflater.inflate(R.layout.inflate_registration_address, container, false);
        EditText editText = (EditText) inflate.findViewById(R.id.editText);
        View divider = inflate.findViewById(R.id.divider);

        editText.setHint(property.label);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(property.length)});
        editText.setTextColor(COLOR_NORMAL);
        if (user != null)
            editText.setText(userEnrollmentData.optString(property.name, ""));
        if (property.mandatory)
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        else
            editText.setHelper(null);

        inflate.setTag(property);

        if (isLastChild)
            divider.setVisibility(View.GONE);

        return inflate;
    }

    /**
     * Builds a password field that is never prefilled, so an update form starts with empty
     * passwords. Only a property named PasswordConfirmation, in any letter case, gets the Done IME
     * action.
     */
    public View createPasswordView(EnrollmentData.Property property, LinearLayout container, boolean isLastChild, Utils utils) {
        int baseColor;
        try {
            baseColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            baseColor = Color.BLACK;
        }
        final int COLOR_NORMAL = baseColor;
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View inflate = inflater.inflate(R.layout.inflate_registration_password_view, container, false);
        EditText editText = (EditText) inflate.findViewById(R.id.editText);
        View divider = inflate.findViewById(R.id.divider);

        editText.setHint(property.label);

        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(property.length)});
        editText.setTextColor(COLOR_NORMAL);
        if (property.mandatory)
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        else
            editText.setHelper(null);

        inflate.setTag(property);

        if (property.name.equalsIgnoreCase("PasswordConfirmation")) {
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        if (isLastChild)
            divider.setVisibility(View.GONE);

        return inflate;
    }

    /**
     * Builds a plain text row; putValueToJSONObject reads such a field only for the tkName,
     * tkSurname and tkPassword types or a smallint primitive. The final setText writes the stored
     * value, or an empty string when there is no stored data.
     */
    public View createNormalEditText(EnrollmentData.Property property, LinearLayout container, boolean isLastChild, Utils utils) {

        int baseColor;
        try {
            baseColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            baseColor = Color.BLACK;
        }
        final int COLOR_NORMAL = baseColor;
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View inflate = inflater.inflate(R.layout.inflate_registration_normal_edit_text, container, false);
        EditText editText = (EditText) inflate.findViewById(R.id.editText);
        View divider = inflate.findViewById(R.id.divider);

        editText.setHint(property.label);

        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(property.length)});
        editText.setTextColor(COLOR_NORMAL);
        if (user != null)
            editText.setText(userEnrollmentData.optString(property.name, ""));
        if (property.mandatory)
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        else
            editText.setHelper(null);
        editText.setText((user != null) ? userEnrollmentData.optString(property.name, "") : "");

        inflate.setTag(property);

        if (isLastChild)
            divider.setVisibility(View.GONE);

        return inflate;
    }

    /**
     * Builds a date row edited through OpenDatePicker; for type tkDate, putValueToJSONObject sends
     * the value view's text.
     */
    public View createDatePicker(final Activity activity, final EnrollmentData.Property property, LinearLayout container, boolean isLastChild, Utils utils) {
        int baseColor;
        try {
            baseColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            baseColor = Color.BLACK;
        }
        final int COLOR_NORMAL = baseColor;
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View inflate = inflater.inflate(R.layout.inflate_registration_date_picker, container, false);
        final TextView label = (TextView) inflate.findViewById(R.id.label);
        final TextView value = (TextView) inflate.findViewById(R.id.value);
        TextView hint = (TextView) inflate.findViewById(R.id.hint);
        View divider = inflate.findViewById(R.id.divider);

        label.setHint(property.label);
        label.setTextColor(COLOR_NORMAL);
        label.setOnClickListener(new OpenDatePicker(activity, inflate));
        // A Facebook birthday is read as MM/dd/yyyy; if it does not parse, parsed stays the
        // current date, so the row shows today rather than staying empty.
        if (profile != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date parsed = new Date();
            try {
                parsed = simpleDateFormat.parse(profile.getBirthday());
            } catch (Exception ex) {

            }
            label.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(parsed));
            value.setText(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(parsed));

        }
        // A stored record, applied after the profile, overwrites it. The text is parsed as
        // yyyy-MM-dd, and DateFormat.parse(String) need not consume the whole string, so a stored
        // timestamp is read by its date part. Example: 1985-03-07 gives label 07/03/1985 and, in a
        // UTC default zone, value 1985-03-07T00:00:00+0000; an empty or unreadable value shows
        // today.
        if (user != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date parsed = new Date();
            try {
                parsed = simpleDateFormat.parse(userEnrollmentData.optString(property.name, ""));
            } catch (Exception ex) {

            }
            label.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(parsed));
            value.setText(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(parsed));
        }

        inflate.setTag(property);

        hint.setVisibility((property.mandatory) ? View.VISIBLE : View.GONE);

        if (isLastChild)
            divider.setVisibility(View.GONE);

        return inflate;
    }

    /**
     * Opens a date dialog for one date row and writes the chosen date back into that row's label
     * and value views.
     */
    private class OpenDatePicker implements View.OnClickListener {
        Activity mActivity;
        View view;

        public OpenDatePicker(Activity activity, View v) {
            mActivity = activity;
            view = v;
        }

        @Override
        public void onClick(View v) {
            // Today's day, month and year become the upper bound of the range, and today is the
            // start date unless the label holds one.
            Calendar mNow = Calendar.getInstance();
            int mYear = mNow.get(Calendar.YEAR);
            int mMonth = mNow.get(Calendar.MONTH);
            int mDay = mNow.get(Calendar.DAY_OF_MONTH);

            long now;
            now = mNow.getTimeInMillis();

            // the label holds the date in dd/MM/yyyy, the value holds the ISO form
            String date = ((TextView) view.findViewById(R.id.label)).getText().toString();

            // A label that parses as dd/MM/yyyy moves the start date to it; an unparsable label
            // silently keeps today.
            if (!date.equalsIgnoreCase("")) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                try {
                    Date d = sdf.parse(date);
                    now = d.getTime();

                } catch (Exception e) {

                }

            }

            // The range runs from 1900 up to today, so no date after today can be picked.
            final DatePickerDialog.Builder builder = new DatePickerDialog.Builder(R.style.CalendarLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
                    String dateToShow;
                    String dateISO;
                    // The shown form comes from the dialog's own formatter; if that throws, the
                    // selected date is formatted directly, and if that also fails the row shows
                    // today.
                    try {
                        dateToShow = dialog.getFormattedDate(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()));
                    } catch (Exception ex) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        try {
                            dateToShow = sdf.format(dialog.getDate());
                        } catch (Exception e) {
                            dateToShow = sdf.format(new Date());
                        }

                    }

                    try {
                        dateISO = dialog.getFormattedDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()));
                    } catch (Exception ex) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                        dateISO = sdf.format(dialog.getDate());
                    }

                    TextView label = (TextView) view.findViewById(R.id.label);
                    TextView value = (TextView) view.findViewById(R.id.value);

                    label.setText(dateToShow);
                    value.setText(dateISO);

                    // Validation colors an empty mandatory date value red; a picked date restores
                    // the normal text color.
                    value.setTextColor(mContext.getResources().getColor(R.color.colorText));
                    super.onPositiveActionClicked(fragment);
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            }.dateRange(1, 1, 1900, mDay, mMonth, mYear).date(now);
            builder.positiveAction("OK").negativeAction("CANCEL");
            DialogFragment fragment = DialogFragment.newInstance(builder);
            // The cast fixes the host type: opening the picker from an activity that is not a
            // NewAccountActivity throws a ClassCastException.
            fragment.show(((NewAccountActivity) mActivity).getSupportFragmentManager(), null);


        }
    }

    /**
     * Builds a row for smallint properties without a length filter. The stored value has every
     * "null" removed, so a JSON null, which optString gives back as "null", shows as empty, and
     * "null5" would show as 5.
     */
    public View createSmallintEditText(EnrollmentData.Property property, LinearLayout container, boolean isLastChild, Utils utils) {

        int baseColor;
        try {
            baseColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            baseColor = Color.BLACK;
        }
        final int COLOR_NORMAL = baseColor;
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View inflate = inflater.inflate(R.layout.inflate_registration_smallint, container, false);
        EditText editText = (EditText) inflate.findViewById(R.id.editText);
        View divider = inflate.findViewById(R.id.divider);

        editText.setHint(property.label);
        editText.setTextColor(COLOR_NORMAL);

        String userValue = (user != null) ? userEnrollmentData.optString(property.name, "").replace("null", "") : "";

        if (property.mandatory)
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        else
            editText.setHelper(null);
        editText.setText(userValue);

        inflate.setTag(property);

        if (isLastChild)
            divider.setVisibility(View.GONE);

        return inflate;
    }

    /**
     * Builds the privacy link row: the label and its icon share the textColor from setup, the icon
     * through a tint on its drawable. No click handler is attached here, and putValueToJSONObject
     * adds nothing for its type.
     */
    public View createPrivacyPolicyLabel(EnrollmentData.Property property, LinearLayout container, boolean isLastChild, Utils utils) {
        int color = utils.getParsedColorByCode("textColor");

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View inflate = inflater.inflate(R.layout.inflate_registration_policy_privacy, container, false);
        TextView label = (TextView) inflate.findViewById(R.id.label);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.imageView);
        View divider = inflate.findViewById(R.id.divider);

        label.setText(property.label);
        label.setTextColor(color);

        DrawableCompat.setTint(imageView.getDrawable(), color);

        inflate.setTag(property);

        if (isLastChild)
            divider.setVisibility(View.GONE);

        return inflate;
    }

    /**
     * Pairs an ISO 3166 country code with its display name; the static helpers convert between the
     * two with case-insensitive, first-match lookups and return an empty string when nothing
     * matches.
     */
    public static class CountryObject {
        public String isoCode;
        public String countryName;

        public CountryObject(String isoCode, String countryName) {
            this.isoCode = isoCode;
            this.countryName = countryName;
        }

        public static String getCountryNameByIsoCode(String isoCode, List<CountryObject> list) {
            for (CountryObject countryObject : list) {
                if (countryObject.isoCode.equalsIgnoreCase(isoCode)) {
                    return countryObject.countryName;
                }
            }
            return "";
        }

        public static String getIsoCodeFromContryName(String countryName, List<CountryObject> countries) {
            for (CountryObject countryObject : countries) {
                if (countryObject.countryName.equalsIgnoreCase(countryName)) {
                    return countryObject.isoCode;
                }
            }
            return "";
        }
    }

    /**
     * Builds a new list from Locale.getISOCountries with names in the default display locale,
     * sorted by name ignoring case. The order depends on that locale, so countrySelectedIndex
     * means something only against a list built under the same locale, as createCountryView does.
     */
    public List<CountryObject> getCountryList() {
        List<CountryObject> countries = new ArrayList<>();

        String[] countryCodes = Locale.getISOCountries();
        for (String countryIsoCode : countryCodes) {
            Locale countryLocale = new Locale("", countryIsoCode);
            String countryName = countryLocale.getDisplayCountry();
            countries.add(new CountryObject(countryIsoCode, countryName));
        }
        Collections.sort(countries, new Comparator<CountryObject>() {
            @Override
            public int compare(CountryObject o1, CountryObject o2) {
                return o1.countryName.compareToIgnoreCase(o2.countryName);
            }
        });
        return countries;
    }


    /**
     * Shows the provinces returned by a finished request; an error flag or a null result ends
     * without a dialog. A province with description North and code N is listed as North (N), the
     * title is the row label's hint set by createStateProvince, and the dialog opens on
     * provinceSelectedIndex.
     */
    private void showListOfStateProvince(TWRAsyncTask asyncTask, final Activity activity, final View view) {

        final List<StateProvince> list = (List<StateProvince>) asyncTask.finalValue;

        if (asyncTask.mError) return;
        if (list == null) return;
        final String[] values = new String[list.size()];
        int index = 0;
        for (StateProvince stateProvince : list) {
            values[index] = stateProvince.description + " (" + stateProvince.code + ")";
            index++;
        }
        final TextView label = (TextView) view.findViewById(R.id.label);
        final TextView value = (TextView) view.findViewById(R.id.value);

        createSingleChoiceListDialog(activity, label.getHint().toString(), values, provinceSelectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // A choice stores both the position and the code: putValueToJSONObject sends the
                // code, and the position decides which row opens checked next time.
                if (which < 0) return false;
                try {
                    label.setText(String.format("%1$s (%2$s)", list.get(which).description, list.get(which).code));
                    value.setText(list.get(which).code);
                    provinceSelectedIndex = which;
                    provinceSelectedCode = list.get(which).code;
                    label.setError(null);
                } catch (Exception e) {

                }
                return false;
            }
        }).show();
    }

    /**
     * Collects the whole form: container holds one child per section, each with a sectionContainer
     * whose rows carry their Property as tag, and each row goes through putValueToJSONObject in
     * order. The result is a Snackbar when a row reported an error, otherwise the JSONObject, so
     * callers must test its type. An exception, such as a row without a tag, is logged and ends
     * the walk, and the same return rule then applies to what was gathered.
     */
    public static Object generateJSONObjectFromData(Activity activity, LinearLayout container) {

        mActivity = activity;
        JSONObject dataObject = new JSONObject();
        // Cleared first so an error from an earlier pass does not block this one;
        // registrationError creates a new one on the first error.
        errorSnackbar = null;
        try {
            for (int j = 0; j < container.getChildCount(); j++) {
                LinearLayout currentSectionContainer = (LinearLayout) container.getChildAt(j).findViewById(R.id.sectionContainer);
                for (int z = 0; z < currentSectionContainer.getChildCount(); z++) {
                    View currentPropertyView = currentSectionContainer.getChildAt(z);

                    dataObject = putValueToJSONObject(dataObject, currentPropertyView);

                    EnrollmentData.Property currentProperty = (EnrollmentData.Property) currentPropertyView.getTag();
                    if (currentProperty.name.equalsIgnoreCase("Password")) {
                        String password = ((EditText) currentPropertyView.findViewById(R.id.editText)).getText().toString();
                    }
                    if (currentProperty.name.equalsIgnoreCase("Password")) {
                        String password = ((EditText) currentPropertyView.findViewById(R.id.editText)).getText().toString();
                    }
                }
            }

            JSONArray tokens = new JSONArray();

            if (tokens.length() > 0)
                dataObject.put("tokens", tokens);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return errorSnackbar != null ? errorSnackbar : dataObject;
    }

    /**
     * Reads one row according to property.type, compared ignoring case, and puts the value under
     * property.name only when isValid stays true. Text rows are valid when non-empty, so an empty
     * optional field is simply left out, while an empty mandatory one also calls registrationError
     * and marks the field. The smallint primitive is tested only after every type, and any other
     * type, such as lnkPrivacy, adds nothing.
     */
    public static JSONObject putValueToJSONObject(JSONObject object, View view) throws JSONException {
        EnrollmentData.Property currentProperty = (EnrollmentData.Property) view.getTag();
        boolean isValid = true;
        Object value = null;
        // A switch always yields 1 or 0 and is always added; an unchecked one, mandatory or not,
        // turns its label red without calling registrationError.
        if (currentProperty.type.equalsIgnoreCase("tkYesNo")) {
            TWRSwitch twrSwitch = (TWRSwitch) view.findViewById(R.id.switcher);
            TextView label = (TextView) view.findViewById(R.id.label);
            value = (twrSwitch.isChecked()) ? 1 : 0;
            if ((int) value == 0) {
                label.setTextColor(mContext.getResources().getColor(R.color.redAlert));
            }
        } else if (currentProperty.type.equalsIgnoreCase("tkPhoneNumber")) {
            EditText editText = (EditText) view.findViewById(R.id.editText);
            value = editText.getText().toString();
            if ((currentProperty.mandatory && ((String) value).length() == 0)) {
                registrationError(currentProperty.name);
                editText.setError(" ");
            }
            isValid = (((String) value).length() > 0);
        } else if (currentProperty.type.equalsIgnoreCase("tkEmail")) {
            EditText editText = (EditText) view.findViewById(R.id.editText);
            value = editText.getText().toString();
            if ((currentProperty.mandatory && ((String) value).length() == 0)) {
                registrationError(currentProperty.name);
                editText.setError(" ");
            }
            isValid = (((String) value).length() > 0);
        } else if (currentProperty.type.equalsIgnoreCase("tkGender")) {
            // The spinner position is matched against item indices; a position outside them, such
            // as -1 with nothing selected, leaves isValid false and no gender is sent.
            TWRSpinner spinner = (TWRSpinner) view.findViewById(R.id.spinner);
            int genderIndex = spinner.getSelectedItemPosition();
            isValid = false;
            for (int z = 0; z < currentProperty.items.size(); z++) {
                if (z == genderIndex) {
                    value = currentProperty.items.get(z).value;
                    isValid = true;
                }
            }
        } else if (currentProperty.type.equalsIgnoreCase("tkCountry") || currentProperty.type.equalsIgnoreCase("kCountry")) {
            // Country and province come from the static selection, not the row's views. With
            // nothing selected only the label gets an error; registrationError is not called, so
            // this alone does not make generateJSONObjectFromData return a Snackbar.
            if (countrySelectedIndex > -1) {
                value = countrySelectedIsoCode;
            } else {
                TextView label = (TextView) view.findViewById(R.id.label);
                label.setError(mContext.getResources().getString(R.string.REGISTRATION_no_country_selected));
                isValid = false;
            }
        } else if (currentProperty.type.equalsIgnoreCase("kEducation") || currentProperty.type.equalsIgnoreCase("kOccupation")) {
            // Education and occupation send the code held in the hidden value view; a mandatory
            // empty one turns that view red.
            TextView valueView = (TextView) view.findViewById(R.id.value);
            value = valueView.getText().toString();
            if ((currentProperty.mandatory && ((String) value).length() == 0)) {
                registrationError(currentProperty.name);
                valueView.setTextColor(mContext.getResources().getColor(R.color.redAlert));
            }
            isValid = (((String) value).length() > 0);
        } else if (currentProperty.type.equalsIgnoreCase("kStore")) {
            // A store sends its code from the value view; when mandatory and empty, the error text
            // goes on the visible label.
            TextView label = (TextView) view.findViewById(R.id.label);
            TextView valueView = (TextView) view.findViewById(R.id.value);
            value = valueView.getText().toString();
            if ((currentProperty.mandatory && TextUtils.isEmpty((String) value))) {
                registrationError(currentProperty.name);
                label.setError(mContext.getResources().getString(R.string.MANDATORY));
            }
            isValid = (((String) value).length() > 0);
        } else if (currentProperty.type.equalsIgnoreCase("tkStateProvince") || currentProperty.type.equalsIgnoreCase("kStateProvince")) {
            // provinceSelectedCode is sent when an index is set; otherwise the label shows the
            // no-country error text and the key is left out.
            if (provinceSelectedIndex > -1) {
                value = provinceSelectedCode;
            } else {
                TextView label = (TextView) view.findViewById(R.id.label);
                label.setError(mContext.getResources().getString(R.string.REGISTRATION_no_country_selected));
                isValid = false;
            }
        } else if (currentProperty.type.equalsIgnoreCase("tkZipCode")) {
            EditText editText = (EditText) view.findViewById(R.id.editText);
            value = editText.getText().toString();
            if ((currentProperty.mandatory && ((String) value).length() == 0)) {
                registrationError(currentProperty.name);
                editText.setError(" ");
            }
            isValid = (((String) value).length() > 0);
        } else if (currentProperty.type.equalsIgnoreCase("tkCity")) {
            EditText editText = (EditText) view.findViewById(R.id.editText);
            value = editText.getText().toString();
            if ((currentProperty.mandatory && ((String) value).length() == 0)) {
                registrationError(currentProperty.name);
                editText.setError(" ");
            }
            isValid = (((String) value).length() > 0);
        } else if (currentProperty.type.equalsIgnoreCase("tkAddress")) {
            EditText editText = (EditText) view.findViewById(R.id.editText);
            value = editText.getText().toString();
            if ((currentProperty.mandatory && ((String) value).length() == 0)) {
                registrationError(currentProperty.name);
                editText.setError(" ");
            }
            isValid = (((String) value).length() > 0);
        } else if (currentProperty.type.equalsIgnoreCase("tkName") || currentProperty.type.equalsIgnoreCase("tkSurname") || currentProperty.type.equalsIgnoreCase("tkPassword")) {
            EditText editText = (EditText) view.findViewById(R.id.editText);
            value = editText.getText().toString();
            if ((currentProperty.mandatory && ((String) value).length() == 0)) {
                registrationError(currentProperty.name);
                editText.setError(" ");
            }
            isValid = (((String) value).length() > 0);
        } else if (currentProperty.type.equalsIgnoreCase("tkDate")) {
            // The hidden ISO value is sent; a mandatory empty date turns the value view red, which
            // a later pick resets.
            TextView valueView = (TextView) view.findViewById(R.id.value);
            value = valueView.getText().toString();
            if ((currentProperty.mandatory && ((String) value).length() == 0)) {
                registrationError(currentProperty.name);
                valueView.setTextColor(mContext.getResources().getColor(R.color.redAlert));
            }
            isValid = (((String) value).length() > 0);
        } else if (currentProperty.primitive.equalsIgnoreCase("smallint")) {
            EditText editText = (EditText) view.findViewById(R.id.editText);
            value = editText.getText().toString();
            if ((currentProperty.mandatory && ((String) value).length() == 0)) {
                registrationError(currentProperty.name);
                editText.setError(" ");
            }
            isValid = (((String) value).length() > 0);
        } else {
            isValid = false;
        }
        // JSONObject.put replaces an existing key, so a later row with the same name overwrites an
        // earlier one.
        if (isValid) {
            object.put(currentProperty.name, value);
        }

        return object;
    }

    /**
     * Creates the shared multi-line snackbar on the first error of a pass; later errors reuse it,
     * so one generic message appears however many fields fail. It needs mActivity set and passes
     * the generic error string for both text arguments.
     */
    private static void registrationError(String property) {
        Utils utils = Utils.getInstance(mContext);
        if (errorSnackbar == null) {
            errorSnackbar = utils.createSnackbar(mActivity.getApplicationContext(), mActivity.getString(R.string.REGISTRATION_generic_error), mActivity.getString(R.string.REGISTRATION_generic_error), false);
            errorSnackbar.type(SnackbarType.MULTI_LINE);
        }
    }

    /**
     * Handles the prefill request from createStateProvince: it walks the returned provinces and
     * selects the one whose code matches the stored Address.StateProvince, ignoring case, showing
     * the description alone in the label and the code in the value view. provinceSelectedIndex
     * records the position in this list for the dialog's checked row. On an error, a null list or
     * no match the row stays empty, and any exception is swallowed.
     */
    @Override
    public void exec(Object object) throws JSONException {
        try {
            int i = 0;
            final List<StateProvince> list = (List<StateProvince>) asyncTask.finalValue;

            if (asyncTask.mError) return;
            if (list == null) return;

            for (final StateProvince stateProvince : list) {
                if (stateProvince.code.equalsIgnoreCase(userEnrollmentData.optString("Address.StateProvince"))) {
                    stateProvinceLabel.setText(stateProvince.description);
                    stateProvinceValue.setText(stateProvince.code);
                    provinceSelectedIndex = i;
                    provinceSelectedCode = stateProvince.code;
                }
                i++;
            }
        } catch (Exception ex) {

        }
    }
}
