/*
 * Builds the enrollment form from the server's data and submits it. onCreate resets the country
 * and province choices kept in RegistrationUtils' static fields, then starts a chain of requests:
 * enrollment fields, educations, occupations, then favourite stores. exec sends each next request
 * as a result arrives, and it builds the form only after the last one. Submitting turns the rows
 * into JSON, which goes to LoyaltyApp_ValidateEnrollment and then to LoyaltyApp_CustomerEnrollment
 * or LoyaltyApp_UpdateCustomerProfile. A failed request shows the server's error and stops the
 * chain.
 */
package re.touchwa.saporedimare.activity.registration;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nispok.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.activity.extra.PdfViewerActivity;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.model.EnrollmentData;
import re.touchwa.saporedimare.model.Request;
import re.touchwa.saporedimare.model.Store;
import re.touchwa.saporedimare.request.TWRAsyncTask;
import re.touchwa.saporedimare.util.RegistrationUtils;
import re.touchwa.saporedimare.util.SessionManager;

/**
 * The registration form ("action" register) or the profile form ("action" update): the server's
 * enrollment fields built by RegistrationUtils, validated by the server, then registered or saved.
 */
public class NewAccountActivity extends TWRMainActivity implements Closure {

    /**
     * True for action "update". It decides the title, whether a password section is added, whether
     * the token is sent, and which final request is made.
     */
    private boolean mUpdate;
    private RegistrationUtils mRegistrationUtils;
    /**
     * The task of the latest request. exec reads its requestType to tell which step finished, and
     * each call to request replaces it.
     */
    private TWRAsyncTask mAsyncTask;
    /**
     * Kept from the first step until buildForm reads its sections.
     */
    private EnrollmentData mEnrollmentData;
    /**
     * The choices for education rows, kept until buildForm passes them to createRow.
     */
    private JSONArray mEducations;
    /**
     * The choices for occupation rows, used the same way as mEducations.
     */
    private JSONArray mOccupations;
    private LinearLayout mFormContainer;
    /**
     * The JSON from the last valid submit. It is kept so that the step after validation sends the
     * same data.
     */
    private JSONObject mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_account);
        setAppToolbar();
        setBackgroundImage();
        String action = getIntent().getStringExtra("action");
        // The caller must pass the "action" extra; any value other than "update" counts as
        // registration.
        mUpdate = action.equals("update");
        setToolbarTitle(getString(mUpdate ? R.string.PROFILE_edit : R.string.NEWACCOUNT_title));
        setToolbarBackButton();

        // A new form starts with no country or province chosen on an earlier one.
        RegistrationUtils.countrySelectedIndex = -1;
        RegistrationUtils.countrySelectedIsoCode = "";
        RegistrationUtils.provinceSelectedIndex = -1;
        RegistrationUtils.provinceSelectedCode = "";
        // The action is passed on, so the row builders know whether this is a registration or an
        // update.
        mRegistrationUtils = RegistrationUtils.getInstance(this);
        mRegistrationUtils.setAction(action);
        RegistrationUtils.setmActivity(this);
        RegistrationUtils.checkForFacebookUser();

        mFormContainer = findViewById(R.id.formContainer);
        View submit = findViewById(R.id.submitButton);
        utils.setButtonBackgroundColor(submit, "button", "buttonText");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects every row in mFormContainer. The result is either a Snackbar to show in
                // place of sending, or the form's JSON.
                Object result = RegistrationUtils.generateJSONObjectFromData(NewAccountActivity.this, mFormContainer);
                if (result instanceof Snackbar) {
                    ((Snackbar) result).show(NewAccountActivity.this);
                } else {
                    mData = (JSONObject) result;
                    // For a registration, customerToken() is an empty string, so validation still
                    // receives one parameter.
                    request("LoyaltyApp_ValidateEnrollment", mData, customerToken());
                }
            }
        });
        // First step of the chain: no body and no parameters.
        request("LoyaltyApp_GetEnrollmentFields", null);
    }

    /**
     * Builds one request from the method name, the string parameters in order and an optional JSON
     * body, and replaces mAsyncTask with its task.
     */
    private void request(String method, JSONObject body, String... params) {
        ArrayList<String> list = new ArrayList<>();
        for (String param : params) list.add(param);
        Request request = new Request(method, list);
        request.setBody(body);
        ArrayList<Request> requests = new ArrayList<>();
        requests.add(request);
        mAsyncTask = new TWRAsyncTask(this, requests, this);
    }

    private String customerToken() {
        // A registration sends an empty string in place of the token.
        return mUpdate ? SessionManager.getUser().getmToken() : "";
    }

    /**
     * The fields, then the lists their rows choose from, one request after the other; the form is
     * built once all are in. After a submit: validation, then registration or the profile update.
     */
    @Override
    public void exec(Object result) {
        // An error stops the chain. For example, a failed occupations request means the stores are
        // never fetched and the form is never built.
        if (mAsyncTask.mError) {
            showError(this, mAsyncTask.errorDescription);
            return;
        }
        // The cases are the method names passed to request, so requestType must carry the method
        // of the finished request.
        switch (mAsyncTask.requestType) {
            case "LoyaltyApp_GetEnrollmentFields":
                mEnrollmentData = (EnrollmentData) result;
                request("LoyaltyApp_GetEducations", null);
                break;
            case "LoyaltyApp_GetEducations":
                mEducations = (JSONArray) result;
                request("LoyaltyApp_GetOccupations", null);
                break;
            case "LoyaltyApp_GetOccupations":
                mOccupations = (JSONArray) result;
                request("LoyaltyApp_GetFavoriteStores", null);
                break;
            case "LoyaltyApp_GetFavoriteStores":
                // The favourite stores go straight to buildForm, which passes them to createRow
                // for kStore rows.
                buildForm((ArrayList<Store>) result);
                break;
            case "LoyaltyApp_ValidateEnrollment":
                // An update sends the same JSON with the token; an enrollment sends it with no
                // parameters.
                if (mUpdate) request("LoyaltyApp_UpdateCustomerProfile", mData, customerToken());
                else request("LoyaltyApp_CustomerEnrollment", mData);
                break;
            case "LoyaltyApp_CustomerEnrollment":
            case "LoyaltyApp_UpdateCustomerProfile":
                // Both final steps show a toast that depends on mode and then close the screen.
                Toast.makeText(this, mUpdate ? R.string.NEWACCOUNT_updated : R.string.NEWACCOUNT_registered, Toast.LENGTH_LONG).show();
                finish();
        }
    }

    private void buildForm(ArrayList<Store> stores) {
        // A copy, so adding the password and privacy sections leaves mEnrollmentData.sections
        // unchanged.
        ArrayList<EnrollmentData.EnrollmentProperty> sections = new ArrayList<>(mEnrollmentData.sections);
        // The password section is added only at registration. The privacy section always comes
        // last.
        if (!mUpdate) sections.add(mRegistrationUtils.createPasswordProperty());
        sections.add(mRegistrationUtils.createPrivacyProperty());
        int color = utils.getParsedColorByCode("textColor");
        for (EnrollmentData.EnrollmentProperty section : sections) {
            View sectionView = LayoutInflater.from(this).inflate(R.layout.inflate_registration_section, mFormContainer, false);
            TextView title = sectionView.findViewById(R.id.title);
            TextView footer = sectionView.findViewById(R.id.footer);
            title.setText(section.section);
            title.setTextColor(color);
            // A section named "lnkPrivacy" shows no title.
            title.setVisibility(section.section.equals("lnkPrivacy") ? View.GONE : View.VISIBLE);
            footer.setText(section.footer);
            footer.setTextColor(color);
            // TextUtils.isEmpty treats null and an empty string alike, so either one hides the
            // footer.
            footer.setVisibility(TextUtils.isEmpty(section.footer) ? View.GONE : View.VISIBLE);
            LinearLayout container = sectionView.findViewById(R.id.sectionContainer);
            for (int i = 0; i < section.properties.size(); i++) {
                // Only the final property gets last set to true; with three properties, only index
                // 2 does. A row for which createRow returns null is skipped, so a section can end
                // up with fewer rows than properties.
                View row = createRow(section.properties.get(i), container, i == section.properties.size() - 1, stores);
                if (row != null) container.addView(row);
            }
            mFormContainer.addView(sectionView);
        }
    }

    /** The row RegistrationUtils builds for the property's type; null for a type it has none for. */
    private View createRow(EnrollmentData.Property p, LinearLayout c, boolean last, ArrayList<Store> stores) {
        RegistrationUtils r = mRegistrationUtils;
        // The type comes from the server's property. The "tk" and "k" spellings of country and
        // state/province lead to the same builder.
        switch (p.type) {
            case "tkYesNo": return r.createSwitchView(p, c, last, utils);
            case "tkPhoneNumber": return r.createPhoneNumberView(p, c, last, utils);
            case "tkEmail": return r.createEmailView(p, c, last, utils);
            case "tkGender": return r.createGenderView(p, c, last, utils);
            case "tkCountry":
            case "kCountry": return r.createCountryView(this, p, c, last, utils);
            // Education and occupation rows share one builder and differ only in the list fetched
            // earlier in the chain.
            case "kEducation": return r.createEducationOccupation(this, p, c, last, mEducations, utils);
            case "kOccupation": return r.createEducationOccupation(this, p, c, last, mOccupations, utils);
            case "kStore": return r.createFavoriteStore(this, p, c, last, stores, utils);
            case "tkStateProvince":
            case "kStateProvince": return r.createStateProvince(this, p, c, last, utils);
            case "tkZipCode": return r.createZipCode(p, c, last, utils);
            case "tkCity": return r.createCity(p, c, last, utils);
            case "tkAddress": return r.createAddress(p, c, last, utils);
            case "tkName":
            case "tkSurname": return r.createNormalEditText(p, c, last, utils);
            case "tkPassword": return r.createPasswordView(p, c, last, utils);
            case "tkDate": return r.createDatePicker(this, p, c, last, utils);
            case "lnkPrivacy":
                View privacy = r.createPrivacyPolicyLabel(p, c, last, utils);
                // Tapping the privacy row opens the setup's privacy document.
                privacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPrivacy();
                    }
                });
                return privacy;
            default:
                // An unlisted type gets a small-number text field only when its primitive is
                // "smallint" in any letter case, such as "SMALLINT". Any other type gets no row.
                return p.primitive.equalsIgnoreCase("smallint") ? r.createSmallintEditText(p, c, last, utils) : null;
        }
    }

    /** The setup's privacy document: a PDF in the viewer, anything else in the browser. */
    private void showPrivacy() {
        String url = utils.getStringFromKeyInSetup("privacy");
        // A relative value is prefixed with the endpoint. For example, "/docs/privacy.pdf" becomes
        // getEndpoint() + "/docs/privacy.pdf".
        if (!url.startsWith("http")) url = getEndpoint() + url;
        // URLs containing "/repository" get the setup token appended as an Authorization query
        // parameter.
        if (url.contains("/repository")) url += "?Authorization=" + utils.getStringFromShared("SHARED_SETUP", "setup_token");
        // ".pdf" anywhere in the URL opens the in-app viewer. getLastPathSegment ignores the
        // query, so ".../repository/privacy.pdf?Authorization=..." gives the file name
        // "privacy.pdf".
        if (url.contains(".pdf")) {
            startActivity(new Intent(this, PdfViewerActivity.class).putExtra("FILE_URL", url)
                    .putExtra("FILE_NAME", Uri.parse(url).getLastPathSegment()));
        } else {
            // Any other document opens in whichever app handles ACTION_VIEW for that URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
