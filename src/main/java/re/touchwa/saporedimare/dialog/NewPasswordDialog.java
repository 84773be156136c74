/*
 * Shows a fixed-width dialog with no title where the user types a new password, with button
 * colours taken from the shared Utils setup. The owner must call setmContext, setParentActivity
 * and setParentFragment before the dialog is created: onCreateDialog reads the context and the
 * activity, and the click handlers write into the AccessFragment. Close empties the fragment's
 * twitterId. Confirm copies the typed text into the fragment's newPassword and then calls its
 * startSMSRecovery. Both buttons dismiss the dialog as their last step.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.fragment.AccessFragment;
import re.touchwa.saporedimare.util.Utils;

public class NewPasswordDialog extends DialogFragment {

    Dialog dialog;
    private Context mContext;
    private FragmentActivity parentActivity;
    private AccessFragment parentFragment;
    Utils utils;

    public void setmContext(Context ctx){mContext = ctx;}

    public void setParentActivity(FragmentActivity activity){parentActivity = activity;}

    public void setParentFragment(AccessFragment fragment){parentFragment = fragment;}

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Utils is obtained from mContext, so setmContext must have been called before the dialog
        // is shown.
        utils = Utils.getInstance(mContext);

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_password);
        dialog.setTitle(null);
        dialog.setCancelable(false);

        // The accent resource colour is the default; if the setup lookup below throws
        // JSONException, themeColor keeps this value.
        int themeColor = mContext.getResources().getColor(R.color.colorAccent);

        try {
            JSONObject buttonTextColor = utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code","buttonText");
            themeColor = utils.calculateColorInBaseOfObject(buttonTextColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Screen size is read through parentActivity rather than getActivity(), so
        // setParentActivity is needed as well. On a 1080-pixel-wide screen the dialog becomes 1080
        // - 140 = 940 pixels wide.
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // specify width for your dialog
        int width = displayMetrics.widthPixels - 140;

        // height wraps the content
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();

        // Remove default white border around the window.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Copying the current window attributes keeps their other settings and overrides only
        // width, height and margins; nothing takes effect until setAttributes below.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams.horizontalMargin = 0.0f;
        layoutParams.verticalMargin = 0.0f;
        window.setAttributes(layoutParams);

        // Find buttons and labels
        final TextView closeButton = (TextView)dialog.findViewById(R.id.closeButton);
        TextView recoveryButton = (TextView)dialog.findViewById(R.id.recoveryButton);
        final EditText newPassword = (EditText)dialog.findViewById(R.id.newPassword);


        // Both button labels use the setup colour stored under the code "background".
        closeButton.setTextColor(utils.getParsedColorByCode("background"));
        recoveryButton.setTextColor(utils.getParsedColorByCode("background"));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close passes no password back; it only resets the fragment's twitterId to an
                // empty string before dismissing.
                parentFragment.twitterId = "";
                dialog.dismiss();
            }
        });

        recoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = newPassword.getText().toString();
                // The text is stored on the fragment before startSMSRecovery is called, so the
                // field already holds it when that method runs; an empty input is passed on as an
                // empty string.
                parentFragment.newPassword = password;
                parentFragment.startSMSRecovery();
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
