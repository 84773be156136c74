/*
 * Displays a coupon as a dialog-style window showing its description, its HTML text and a barcode
 * of its code. onCreate takes the serialized Coupon from the intent and records an observation. It
 * then sizes the window from the screen width and renders the barcode at a size derived from that
 * same width, keeping it square for QR codes and flattening it for other formats.
 */
package re.touchwa.saporedimare.activity.extra;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.customclass.TWRWebView;
import re.touchwa.saporedimare.model.Coupon;
import re.touchwa.saporedimare.util.BarcodeGenerator;

public class ShowCoupon extends TWRMainActivity {
    private Context mContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coupon_detail);
        mContext = this;
        Bundle extras = getIntent().getExtras();
        
        // The extras must hold a "coupon" entry, because it is used without a null check.
        final Coupon coupon = (Coupon)extras.getSerializable("coupon");
        sendObservation("Coupon",coupon.getDescription());
    
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int parentWidth   = displayMetrics.widthPixels;
        // These margins are raw pixels and are not scaled by density.
        int parentMargin  = 40;
        int childMargin   = 90;
        // For a 1080 px screen, the window is 1080 - 80 = 1000 px wide, and the barcode is 1000 -
        // 180 = 820 px, starting out square.
        parentWidth = parentWidth - (2 * parentMargin);
        int childWidth = parentWidth - (2 * childMargin);
        int barcodeWidth = childWidth;
        int barcodeHeight = childWidth;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
    
        // A transparent window background leaves only the layout's own shape visible, and the
        // window enters with the MODAL_FROM_TOP animation.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.MODAL_FROM_TOP);
        // Copying the current attributes first means only the width, height and margins set below
        // change.
        params.copyFrom(window.getAttributes());
    
        params.width             = parentWidth;
        params.height            = WindowManager.LayoutParams.WRAP_CONTENT;
        params.horizontalMargin  = 0;
        params.verticalMargin    = 0;
    
        window.setAttributes(params);
        
        TextView nameSurname      = (TextView) findViewById(R.id.nameSurname);
        TWRWebView textContent    = (TWRWebView) findViewById(R.id.textContent);
        ImageView cardImage       = (ImageView) findViewById(R.id.cardImage);
        
        nameSurname.setText(coupon.getDescription());
        // The coupon text is rendered as HTML with no base URL.
        textContent.loadDataWithBaseURL(null, coupon.getText(), "text/html; charset=UTF-8", "ISO-8859-1", null);
        // Formats other than QR get 30% of the width as height, so an 820 px wide barcode becomes
        // 246 px high.
        if(coupon.getBarcodeFormat() != BarcodeFormat.QR_CODE){
            barcodeHeight = (int)(barcodeWidth * 0.3);
        }
        
        try {
            cardImage.setImageBitmap(BarcodeGenerator.getInstance(mContext).encodeAsBitmap(coupon.getCode(), coupon.getBarcodeFormat(), barcodeWidth, barcodeHeight));
            cardImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
