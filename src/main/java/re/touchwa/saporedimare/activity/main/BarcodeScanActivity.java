/*
 * Scans a barcode with the ZXing integrator and sends its contents as the LoyaltyApp_AddCoupon
 * request, after the customer's token. The server's "message" then appears as info. Cancelling the
 * scan closes the screen.
 */
package re.touchwa.saporedimare.activity.main;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.json.JSONObject;

import re.touchwa.saporedimare.R;

/**
 * Scans a coupon's barcode and sends its code to the server, which adds the coupon to the customer.
 */
public class BarcodeScanActivity extends CustomerDataActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.string.SCAN_title);
        // Only the first creation starts the scanner. After a recreation, savedInstanceState is
        // not null, so no second scan is opened.
        if (savedInstanceState == null) new IntentIntegrator(this).initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for results that are not the scanner's, and those go to
        // the superclass. A result with null contents is a cancelled scan.
        if (scan == null) super.onActivityResult(requestCode, resultCode, data);
        else if (scan.getContents() == null) finish();
        else request("LoyaltyApp_AddCoupon", scan.getContents());
    }

    @Override
    void show(Object result) {
        // optString gives an empty string when the response has no "message".
        showInfo(this, ((JSONObject) result).optString("message"));
    }
}
