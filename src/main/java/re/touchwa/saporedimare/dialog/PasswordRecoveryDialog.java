/*
 * Shows a fixed-width dialog for recovering a password by SMS or by e-mail, with a two-tab
 * segmented control switching between the two input forms. The owner sets the context, activity
 * and AccessFragment before showing it. onCreateDialog styles the window and the tabs, hides the
 * tab card when checkMobileNumberViaDigits returns false, and opens on the e-mail tab. The
 * recovery button either builds a LoyaltyApp_SendPasswordReset request, whose completion arrives
 * in exec, or hands the phone number to the fragment's verifyPhoneNumber. The dialog closes in
 * both cases.
 */
package re.touchwa.saporedimare.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.customclass.TWRSegmentedTab;
import re.touchwa.saporedimare.fragment.AccessFragment;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.model.Request;
import re.touchwa.saporedimare.request.TWRAsyncTask;
import re.touchwa.saporedimare.util.Utils;

/**
 * Serves as the click listener for both buttons and as the Closure that the async task calls back
 * through exec.
 */
public class PasswordRecoveryDialog extends DialogFragment implements View.OnClickListener, Closure {

    Dialog dialog;
    private Context mContext;
    private FragmentActivity parentActivity;
    private AccessFragment parentFragment;
    Utils utils;
    /**
     * Kept so that exec can read the error flag, error description and result of the finished
     * request.
     */
    TWRAsyncTask asyncTask;

    EditText telephone;
    EditText email;

    /**
     * The tab listener keeps one of these two containers visible at a time; onClick checks the
     * e-mail container's visibility to tell which form was filled in.
     */
    LinearLayout smsContainer;
    LinearLayout emailContainer;

    private TWRSegmentedTab segmentedTab;

    public void setmContext(Context ctx){
        mContext = ctx;
    }

    public void setParentActivity(FragmentActivity activity){
        parentActivity = activity;
    }

    public void setParentFragment(AccessFragment fragment){
        parentFragment = fragment;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        utils = Utils.getInstance(mContext);

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_password_recovery);
        dialog.setTitle(null);
        dialog.setCancelable(false);

        // The resource colours are defaults. The two red values are replaced from the setup codes
        // unless the lookup before them throws JSONException first.
        int themeColor = mContext.getResources().getColor(R.color.colorAccent);
        int redAlert = mContext.getResources().getColor(R.color.redAlertDark);
        int redSegmented = mContext.getResources().getColor(R.color.redAlert);

        try {
            JSONObject buttonTextColor = utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code","buttonText");
            redAlert = utils.getParsedColorByCode("redAlert");
            redSegmented = utils.getParsedColorByCode("redSegmentedcontrol");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Screen size comes from parentActivity; for example, a 1080-pixel screen gives a dialog
        // 940 pixels wide.
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // specify width for your dialog
        int width = displayMetrics.widthPixels - 140;

        // height wraps the content
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();

        // Remove default white border around the window.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Copying the current window attributes keeps their other settings and overrides only
        // width, height and margins, applied by setAttributes.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams.horizontalMargin = 0.0f;
        layoutParams.verticalMargin = 0.0f;
        window.setAttributes(layoutParams);

        // Find buttons and labels
        CardView segmentedTabCard = (CardView)dialog.findViewById(R.id.segmentedTabCard);
        TextView closeButton = (TextView)dialog.findViewById(R.id.closeButton);
        TextView recoveryButton = (TextView)dialog.findViewById(R.id.recoveryButton);
        smsContainer = (LinearLayout)dialog.findViewById(R.id.smsContainer);
        emailContainer = (LinearLayout)dialog.findViewById(R.id.emailContainer);
        telephone = (EditText)dialog.findViewById(R.id.telephone);
        email = (EditText)dialog.findViewById(R.id.email);

        segmentedTab = (TWRSegmentedTab) dialog.findViewById(R.id.segmentedTab);
        // Both states map to white, so tab titles stay white whether or not the tab is selected.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_selected}, // selected
                new int[] {} // default
        };
        int[] colors = new int[] {
                Color.WHITE,
                Color.WHITE
        };
        ColorStateList titleColor = new ColorStateList(states,colors);

        // Check flag for telephone
        if(!utils.checkMobileNumberViaDigits())segmentedTabCard.setVisibility(View.GONE);

        closeButton.setTextColor(utils.getParsedColorByCode("background"));
        recoveryButton.setTextColor(utils.getParsedColorByCode("background"));
        segmentedTab.setTitleColor(titleColor);

        // With a transparent indicator of zero height, selection shows only through the tab
        // background: redSegmented for the selected tab and redAlert for the other.
        segmentedTab.setSelectedTabIndicatorColor(Color.TRANSPARENT);
        segmentedTab.setTabSelectedColor(redSegmented);
        segmentedTab.setTabUnselectedColor(redAlert);
        segmentedTab.setSelectedTabIndicatorHeight(0);
        segmentedTab.setTabTextColors(getResources().getColor(R.color.colorText), getResources().getColor(R.color.colorText));

        String[] tabTitles = new String[]{getResources().getString(R.string.RECOVERY_sms), getResources().getString(R.string.RECOVERY_email)};

        // Adds one tab per title, two in all, SMS first and e-mail second, so positions 0 and 1
        // match the switch in the listener below.
        for (String tabTitle : tabTitles) {
            TabLayout.Tab newTab = segmentedTab.newTab();

            segmentedTab.addTab(newTab);
        }

        List<String> tabNames = Arrays.asList(tabTitles);
        segmentedTab.setup(tabNames);

        // Position 0 shows the SMS form and position 1 shows the e-mail form; any other position
        // changes nothing.
        segmentedTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()){
                    case 0:
                        smsContainer.setVisibility(View.VISIBLE);
                        emailContainer.setVisibility(View.GONE);
                        break;
                    case 1:
                        smsContainer.setVisibility(View.GONE);
                        emailContainer.setVisibility(View.VISIBLE);
                        break;
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        try {
            // This runs after the listener is registered, so the switch fires and shows the e-mail
            // form. When the tab card is hidden by the check above, the user therefore still gets
            // the e-mail form. Any exception is swallowed, and the containers then keep their
            // layout visibility.
            segmentedTab.getTabAt(1).select();
        } catch (Exception e) { }

        //actions
        closeButton.setOnClickListener(this);
        recoveryButton.setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons, so the view id decides which action runs.
        switch (v.getId()){
            case R.id.closeButton:
                dialog.dismiss();
                break;
            case R.id.recoveryButton:
                // The e-mail form sends a request. With the SMS form visible, the parent fragment
                // has the typed number verified and then asks for the new password.
                if(emailContainer.getVisibility() == View.VISIBLE){
                    // The request carries one value, the typed address, under the name
                    // LoyaltyApp_SendPasswordReset.
                    ArrayList<Request> requests = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();

                    values.add(email.getText().toString());
                    requests.add(new Request("LoyaltyApp_SendPasswordReset", values));

                    // Passing this as the Closure sends the task's completion to exec, and the
                    // reference is kept so exec can read the task's fields.
                    asyncTask = new TWRAsyncTask(parentActivity, requests, this);
                } else {
                    // The SMS branch sends no request here; the raw telephone text goes straight
                    // to the fragment.
                    parentFragment.verifyPhoneNumber(telephone.getText().toString());
                }
                // Both branches dismiss at once; the outcome of the e-mail request is reported
                // later through parentActivity.
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void exec(Object finalValue) throws JSONException {
        // The outcome is read from asyncTask's fields, not from the finalValue parameter. On
        // success, the task's finalValue is cast to String for the info message. Any exception,
        // including a failed cast, is swallowed, and then no message appears.
        try {
            // The dialog is dismissed by now, so getActivity() is null: the message goes through
            // parentActivity, which must be a TWRMainActivity.
            if(asyncTask.mError){
                ((TWRMainActivity)parentActivity).showError(parentActivity,asyncTask.errorDescription);
            } else {
                ((TWRMainActivity)parentActivity).showInfo(parentActivity,(String)asyncTask.finalValue);
                dialog.dismiss();
            }
        } catch (Exception e){}
    }
}
