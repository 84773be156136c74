/*
 * Shows a fixed-width dialog where a returning customer enters name, surname and either a card
 * number or an e-mail address, chosen with a two-tab segmented control. Selecting a tab changes
 * the hint and keyboard type of the shared labelCustom field. createBodyRequest later reads that
 * hint back to decide which JSON key carries the typed value. The verify button builds the JSON
 * body, closes the dialog and passes the body to the AccessFragment's checkExistingCustomer. The
 * context, activity and fragment must be set before the dialog is shown.
 */
package re.touchwa.saporedimare.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.customclass.TWRSegmentedTab;
import re.touchwa.saporedimare.fragment.AccessFragment;
import re.touchwa.saporedimare.util.Utils;

public class UserAlreadyExistsDialogFragment extends DialogFragment {

    Dialog dialog;
    private Context mContext;
    private FragmentActivity parentActivity;
    private AccessFragment parentFragment;

    Utils utils;

    /**
     * One input field serves both tabs, and its current hint is the only state that tells
     * createBodyRequest what kind of value it holds.
     */
    EditText labelCustom;
    private TWRSegmentedTab segmentedTab;

    public void setmContext(Context ctx){mContext = ctx;}

    public void setParentActivity(FragmentActivity activity){parentActivity = activity;}

    public void setParentFragment(AccessFragment fragment){parentFragment = fragment;}

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        utils = Utils.getInstance(mContext);

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_already_exists);
        dialog.setTitle(null);
        dialog.setCancelable(false);

        // All three colours come straight from setup codes, with no try block and no resource
        // fallback.
        int themeColor = utils.getParsedColorByCode("background");
        int redAlert = utils.getParsedColorByCode("redAlert");
        int redSegmented = utils.getParsedColorByCode("redSegmentedcontrol");

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Screen size is read through getActivity(); for example, a 1080-pixel screen yields a
        // dialog 1080 - 140 = 940 pixels wide.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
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
        final TextView verifyButton = (TextView)dialog.findViewById(R.id.verifyButton);
        final TextView closeButton = (TextView)dialog.findViewById(R.id.closeButton);
        final TextView labelChooseType = (TextView)dialog.findViewById(R.id.labelChooseType);

        labelCustom = (EditText)dialog.findViewById(R.id.labelCustom);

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

        closeButton.setTextColor(utils.getParsedColorByCode("background"));
        verifyButton.setTextColor(utils.getParsedColorByCode("background"));
        // The prompt above the tabs uses the same redAlert colour as the unselected tab.
        labelChooseType.setTextColor(redAlert);
        segmentedTab.setTitleColor(titleColor);

        // With a transparent indicator of zero height, selection shows only as redSegmented for
        // the selected tab against redAlert for the other.
        segmentedTab.setSelectedTabIndicatorColor(Color.TRANSPARENT);
        segmentedTab.setTabSelectedColor(redSegmented);
        segmentedTab.setTabUnselectedColor(redAlert);
        segmentedTab.setSelectedTabIndicatorHeight(0);
        segmentedTab.setTabTextColors(getResources().getColor(R.color.colorText), getResources().getColor(R.color.colorText));

        String[] tabTitles = new String[]{getResources().getString(R.string.RECOVERY_card), getResources().getString(R.string.RECOVERY_email)};

        // Each tab is tagged with its own title string, so the listener tells tabs apart by text,
        // not position: card first, e-mail second.
        for (String tabTitle : tabTitles) {
            TabLayout.Tab newTab = segmentedTab.newTab();
            newTab.setTag(tabTitle);
            segmentedTab.addTab(newTab);
        }

        List<String> tabNames = Arrays.asList(tabTitles);
        segmentedTab.setup(tabNames);

        //actions
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body is read from the fields before the dialog is dismissed, and is then
                // handed to the fragment.
                JSONObject bodyPar = createBodyRequest();
                dialog.dismiss();
                parentFragment.checkExistingCustomer(bodyPar);
            }
        });

        //custom listener for tabs
        segmentedTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The listener sees only selections made after it is registered, and it ignores a
                // tab with no tag. A card tag sets the card-number hint and a digits-only
                // keyboard. An e-mail tag sets the e-mail hint and an e-mail keyboard. Both of
                // those return early and keep the typed text. Only a tag matching neither, or an
                // exception while comparing, falls through and clears the field.
                String value = (String)tab.getTag();
                if (value == null)return;
                try {
                    if (value.equalsIgnoreCase(getResources().getString(R.string.RECOVERY_card))) {
                        labelCustom.setHint(getResources().getString(R.string.RECOVERY_card_number));
                        labelCustom.setInputType(InputType.TYPE_CLASS_NUMBER);
                        return;
                    } else if (value.equalsIgnoreCase(getResources().getString(R.string.RECOVERY_email))) {
                        labelCustom.setHint(getResources().getString(R.string.RECOVERY_email));
                        labelCustom.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
                labelCustom.setText("");
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return dialog;
    }

    /**
     * Worked case: with the e-mail tab selected and an address typed, the hint equals
     * RECOVERY_email. The body is then Name, Surname, "key": "eMailAddress" and "eMailAddress"
     * holding the typed address. A hint matching none of the three strings keeps the default key
     * CardCode.
     */
    private JSONObject createBodyRequest(){

        JSONObject body = new JSONObject();
        EditText name = (EditText)dialog.findViewById(R.id.labelName);
        EditText surname = (EditText)dialog.findViewById(R.id.labelSurname);

        // Any exception, such as a null hint reaching toString, is only printed. The body then
        // holds whatever was put before it, possibly just Name and Surname.
        try {
            body.put("Name", name.getText().toString());
            body.put("Surname", surname.getText().toString());

            String key = "CardCode";
            if(labelCustom.getHint().toString().equalsIgnoreCase(mContext.getResources().getString(R.string.RECOVERY_card_number))) {
                key = "CardCode";
            } else if(labelCustom.getHint().toString().equalsIgnoreCase(mContext.getResources().getString(R.string.RECOVERY_number))) {
                key = "MobileNumber";
            } else if(labelCustom.getHint().toString().equalsIgnoreCase(mContext.getResources().getString(R.string.RECOVERY_email))) {
                key = "eMailAddress";
            }

            // The body names its own identifier field: "key" holds the field name, and that field
            // holds the text from labelCustom.
            body.put("key",key);
            body.put(key,labelCustom.getText().toString());

        } catch (Exception e){
            e.printStackTrace();
        }

        return body;
    }
}
