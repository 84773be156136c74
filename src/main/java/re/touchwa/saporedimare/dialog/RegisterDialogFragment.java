/*
 * Shows a fixed-width dialog that asks whether the user wants a new account or already holds a
 * loyalty card, then hands that choice to the AccessFragment. The card name comes from the setup
 * key MessageLoyaltyCard and is inserted into the second button's label. Each choice button closes
 * the dialog, removes the stored facebook entry from the SHARED_PROFILE values, and calls
 * registerInterface or existInterface on the fragment. The close button only dismisses.
 * setmContext and setParentFragment must be called before the dialog is shown.
 */
package re.touchwa.saporedimare.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.customclass.TWRButtonAsCardView;
import re.touchwa.saporedimare.fragment.AccessFragment;
import re.touchwa.saporedimare.util.Utils;

public class RegisterDialogFragment extends DialogFragment {

    Dialog dialog;

    private Context mContext;
    private FragmentActivity parentActivity;
    private AccessFragment parentFragment;

    Utils utils;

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
        dialog.setContentView(R.layout.dialog_register_view);
        dialog.setTitle(null);
        dialog.setCancelable(false);

        // The accent resource colour is the default; if the setup lookup throws JSONException,
        // themeColor keeps it.
        int themeColor = mContext.getResources().getColor(R.color.colorAccent);

        try {
            JSONObject buttonTextColor = utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code","buttonText");
            themeColor = utils.calculateColorInBaseOfObject(buttonTextColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Screen size is read through getActivity() here; for example, a 1080-pixel screen yields
        // a dialog 940 pixels wide.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // specify width for your dialog
        int width = displayMetrics.widthPixels - 140;

        // height wraps the content
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();

        // Remove default white border around the window.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Copying the current window attributes keeps their other settings and overrides only
        // width, height and margins.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams.horizontalMargin = 0.0f;
        layoutParams.verticalMargin = 0.0f;
        window.setAttributes(layoutParams);

        // Find buttons and text
        final TextView closeButton = (TextView)dialog.findViewById(R.id.closeButton);
        TWRButtonAsCardView newAccountButton = (TWRButtonAsCardView) dialog.findViewById(R.id.newAccountButton);
        TWRButtonAsCardView existButton = (TWRButtonAsCardView) dialog.findViewById(R.id.existButton);

        // An empty setup value, compared ignoring case, falls back to "Loyalty Card"; a setup
        // value such as "Club Card" is used as it is. When the value is non-empty, the setup is
        // read a second time.
        String loyaltyName = utils.getStringFromKeyInSetup("MessageLoyaltyCard").equalsIgnoreCase("") ? "Loyalty Card" : utils.getStringFromKeyInSetup("MessageLoyaltyCard");
        // The card name fills the format placeholder of the ACCESS_already_client string.
        existButton.setText(String.format(getString(R.string.ACCESS_already_client), loyaltyName));

        closeButton.setTextColor(utils.getParsedColorByCode("background"));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        newAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is dismiss, then clear the saved facebook entry, then call the
                // fragment, so the fragment's next step runs without that stored value.
                dialog.dismiss();
                // Clear the saved facebook profile
                Utils.clearSharedValue(mContext, "SHARED_PROFILE", "facebook");
                parentFragment.registerInterface();
            }
        });

        existButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Clear the saved facebook profile
                Utils.clearSharedValue(mContext, "SHARED_PROFILE", "facebook");
                // Same sequence as the new-account button, ending in existInterface instead.
                parentFragment.existInterface();
            }
        });

        return dialog;
    }
}
