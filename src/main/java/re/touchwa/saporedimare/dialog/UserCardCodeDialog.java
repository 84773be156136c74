/*
 * Shows a user's loyalty card in a dialog: the name, the card number and a barcode image sized to
 * the screen. The setters for context, activity, fragment and user are only read in
 * onCreateDialog, so they must be called before the dialog is shown. The barcode type and format
 * come from the app setup through Utils. A loyalty-card observation is sent when analytics is
 * enabled in that setup.
 */
package re.touchwa.saporedimare.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;

import org.json.JSONException;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.fragment.main.FidelityCardFragment;
import re.touchwa.saporedimare.model.User;
import re.touchwa.saporedimare.request.TWRSendObservation;
import re.touchwa.saporedimare.util.BarcodeGenerator;
import re.touchwa.saporedimare.util.SessionManager;
import re.touchwa.saporedimare.util.Utils;

public class UserCardCodeDialog extends DialogFragment {

    Dialog dialog;

    /**
     * Stays -1 when the setup gives no barcode type or reading it throws, and is passed unchanged
     * to BarcodeGenerator.
     */
    int barcodeType = -1;
    //generic user info
    private User user;

    private FragmentActivity parentActivity;
    private FidelityCardFragment parentFragment;
    private Context mContext;

    Utils utils;

    public void setmContext(Context context) {
        this.mContext = context;
    }
    public void setParentActivity(final FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }


    public void setParentFragment(final FidelityCardFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public void setUser(final User user) {
        this.user = user;
    }


    /**
     * Left null under the same conditions as barcodeType, and null counts as not QR when the image
     * height is chosen.
     */
    BarcodeFormat barcodeFormat;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        utils = Utils.getInstance(mContext);
        // Runs before the barcode and analytics lookups below, which read the setup through this
        // same instance.
        utils.initJSONSetup();

        try {

            Object bType = utils.getBarcodeType();

            // The format is only read when a type exists, so both fields change together or not at
            // all.
            if(bType != null){

                barcodeFormat = utils.getBarcodeFormat();
                this.barcodeType = (int)bType;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the setup value "1" turns analytics on; the observation sends the session user's
        // token with the LoyaltyCard label in both other fields.
        if(utils.getStringFromKeyInSetup("EnableAnalytics").equalsIgnoreCase("1")){
            String[][] data = {{SessionManager.getUser().getmToken(), "LoyaltyCard", "LoyaltyCard"}} ;
            new TWRSendObservation(parentActivity).execute(data);
        }

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_card_code);

        dialog.setTitle(null);

        dialog.setCancelable(true);

        //DISPLAY METRICS
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The dialog is the screen width less 80 px, so a 1080 px wide screen gives 1000 px, and
        // its height follows the content.
        int width = displaymetrics.widthPixels - 80;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.MODAL_FROM_TOP);

        // Copying the current attributes first keeps the window's other settings when width,
        // height and margins are overridden.
        layoutParams.copyFrom(window.getAttributes());

        layoutParams.width = width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams.horizontalMargin = 0.0f;
        layoutParams.verticalMargin = 0.0f;

        window.setAttributes(layoutParams);

        TextView tvNameSurname = (TextView) dialog.findViewById(R.id.nameSurname);
        TextView tvCardNumber =  (TextView) dialog.findViewById(R.id.cardNumber);
        final ImageView imCardCode = (ImageView) dialog.findViewById(R.id.cardImage);

        // Without a user, both text views keep their layout text.
        if(user != null) {
            tvNameSurname.setText(String.format(getResources().getString(R.string.USER_fullname), user.getName(), user.getSurname()));
            tvCardNumber.setText(String.format(getResources().getString(R.string.USER_card_number), user.getCardCode()));
        }

        // The image is 180 px narrower than the dialog, so the 1000 px example gives 820 px. It is
        // square for QR codes and 820 by 246 px for any other or unknown format.
        int imWidth = width - 180;
        int imHeight = imWidth;

        if (barcodeFormat != BarcodeFormat.QR_CODE) {
            imHeight = (int) (imWidth * 0.3);
        }

        // Any encoding failure is caught and logged, and the dialog is still returned with the
        // image view as the layout set it.
        try {
            imCardCode.setImageBitmap(BarcodeGenerator.getInstance(mContext).encodeAsBitmap(user.getCardCode(), this.barcodeType, imWidth, imHeight));
            imCardCode.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;

    }
}
