/*
 * Opens a benefit's web address in a Custom Tab and then closes itself, so this activity only acts
 * as a launcher with no screen of its own. onCreate reads the serialized Benefit from the
 * launching intent, hands it to showBenefit and calls finish. showBenefit records an observation,
 * adds a scheme when one is missing, tints the toolbar from the setup colors and launches the tab.
 */
package re.touchwa.saporedimare.activity.extra;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.model.Benefit;

public class LaunchWebView extends TWRMainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The extras must carry a "benefit" entry, because the Benefit is read without a null
        // check.
        showBenefit((Benefit)extras.getSerializable("benefit"));
        // finish runs straight after the launch request, so leaving the tab returns to the screen
        // underneath this one.
        finish();
    }

    private void showBenefit(Benefit benefit){
        // This is the default toolbar tint, and it is replaced only when setup holds a
        // "background" color entry.
        int color = getResources().getColor(R.color.colorPrimary);
        String url = benefit.getWebUrl();

        // With an empty address, neither the observation nor the launch happens, and the activity
        // just closes.
        if (!url.equalsIgnoreCase("")) {
            sendObservation("Benefit",url);
            if (!url.contains("http")) {
                url = "http://" + url;
            }
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            try {
                JSONObject jsonObj = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
                // The result of the lookup is checked again for code "background". If it doesn't
                // match, or a JSONException is thrown, the primary color stays.
                if(jsonObj.optString("code").equalsIgnoreCase("background")){
                    color = utils.calculateColorInBaseOfObject(jsonObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            builder.setToolbarColor(color);
            builder.setShowTitle(true);
            builder.setStartAnimations(this, R.anim.twr_slide_in_right, R.anim.twr_slide_out_left);
            builder.setExitAnimations(this, R.anim.twr_slide_in_left, R.anim.twr_slide_out_right);
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(LaunchWebView.this, Uri.parse(url));
        }
    }
}
