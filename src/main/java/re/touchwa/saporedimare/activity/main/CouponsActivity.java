/*
 * Lists the customer's coupons by description, fetched with LoyaltyApp_GetCoupons. Tapping a row
 * opens ShowCoupon with that Coupon under the key "coupon".
 */
package re.touchwa.saporedimare.activity.main;

import android.os.Bundle;

import java.util.ArrayList;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.activity.extra.ShowCoupon;
import re.touchwa.saporedimare.model.Coupon;

public class CouponsActivity extends CustomerDataActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.string.COUPONS_title);
        request("LoyaltyApp_GetCoupons");
    }

    @Override
    @SuppressWarnings("unchecked")
    void show(Object result) {
        ArrayList<Coupon> coupons = (ArrayList<Coupon>) result;
        ArrayList<String> rows = new ArrayList<>();
        // Rows follow the coupons' order, so a row's position indexes its coupon.
        for (Coupon coupon : coupons) rows.add(coupon.getDescription());
        showList(rows, coupons, ShowCoupon.class, "coupon");
    }
}
