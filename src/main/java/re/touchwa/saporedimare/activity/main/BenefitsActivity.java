/*
 * Lists the customer's benefits by description, fetched through CustomerDataActivity with
 * LoyaltyApp_GetBenefits. Tapping a row opens LaunchWebView with that Benefit under "benefit".
 */
package re.touchwa.saporedimare.activity.main;

import android.os.Bundle;

import java.util.ArrayList;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.activity.extra.LaunchWebView;
import re.touchwa.saporedimare.model.Benefit;

public class BenefitsActivity extends CustomerDataActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.string.BENEFITS_title);
        request("LoyaltyApp_GetBenefits");
    }

    @Override
    @SuppressWarnings("unchecked")
    void show(Object result) {
        ArrayList<Benefit> benefits = (ArrayList<Benefit>) result;
        ArrayList<String> rows = new ArrayList<>();
        // rows and benefits are built in the same order, so a tapped position picks the matching
        // Benefit.
        for (Benefit benefit : benefits) rows.add(benefit.getDescription());
        showList(rows, benefits, LaunchWebView.class, "benefit");
    }
}
