/*
 * Gives every screen its shared behaviour on top of AppCompatActivity. onCreate gets the Utils
 * instance and loads the setup JSON unless mInitJson is false. Between onStart and onStop the
 * activity is registered for MessageEvents, which it shows as dialogs. The other methods style the
 * toolbar, background and tab bar from setup colours and tiles, ask for location permission and
 * send observations. They also read the endpoint, setup name, environment and stored login from
 * shared preferences.
 */
package re.touchwa.saporedimare.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.cache.ImageLoader;
import re.touchwa.saporedimare.common.events.MessageEvent;
import re.touchwa.saporedimare.model.Tile;
import re.touchwa.saporedimare.model.User;
import re.touchwa.saporedimare.request.TWRSendObservation;
import re.touchwa.saporedimare.request.TWRTileRequests;
import re.touchwa.saporedimare.util.SessionManager;
import re.touchwa.saporedimare.util.Utils;

/**
 * Base of every screen: setup, toolbar, background, permissions, messages, observations and the
 * environment setting (endpoint, setup name, environment) with the stored credentials.
 */
public class TWRMainActivity extends AppCompatActivity {
    /**
     * Shared-preferences file that EnvironmentDialogFragment writes the endpoint, setup and
     * environment into, and that getSetup and getEnvironment read back.
     */
    public static final String PREFS = "SaporeDiMare";

    protected Utils utils;
    protected MaterialDialog mMaterialDialog;
    /** False while the setup is not stored yet (the splash loads it). */
    protected boolean mInitJson = true;
    /** Set once a web page or PDF has been observed, so returning from it is not counted again. */
    public boolean observationSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils = Utils.getInstance(this);
        // A subclass that runs before the setup is stored must have set mInitJson to false by the
        // time this super call runs, or the setup is loaded here.
        if (mInitJson) utils.initJSONSetup();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts only while the screen is started, so a MessageEvent posted while it
        // is stopped is not shown by this activity; onStop undoes it before the superclass stops.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only type 1 gets the error title; any other type, 0 included, shows as an untitled
        // information, and the event's title field is not used.
        if (event.type == 1) showError(this, event.message);
        else showInfo(this, event.message);
    }

    /* TOOLBAR AND LOOK */
    public void setAppToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because titles go into the custom toolbar_title TextView,
        // which setToolbarTitle fills.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundColor(utils.getParsedColorByCode("toolbar"));
        ((TextView) findViewById(R.id.toolbar_title)).setTextColor(utils.getParsedColorByCode("toolbarText"));
    }

    public void setToolbarTitle(String title) {
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
    }

    public void setToolbarBackButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow, shown by setToolbarBackButton, acts exactly like the back
            // key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setBackgroundImage() {
        ImageView background = findViewById(R.id.backgroundImage);
        background.setBackgroundColor(utils.getParsedColorByCode("background"));
        String url = utils.getAttachmentByCode("BackgroundImage", this);
        // An empty attachment URL leaves only the setup background colour; a set one is already
        // complete, so it skips the server routing that displayImage applies.
        if (!url.isEmpty()) new ImageLoader(this).displayImageCompleteUrl(url, background);
    }

    public void setTabLayout() {
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setVisibility(android.view.View.VISIBLE);
        // One tab a setup tile: choosing it runs the tile's action from the screen's fragment.
        final JSONArray tiles = utils.setupJSON.optJSONArray("tiles");
        // A setup without a tiles array gives a visible but empty tab bar, because the null check
        // sits in the loop condition.
        for (int i = 0; tiles != null && i < tiles.length(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tiles.optJSONObject(i).optString("title")));
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Tile tile = new Tile();
                // Tabs were added in array order, so the tab position is the index of its tile;
                // the tile's action runs against whatever fragment sits in detail_container.
                tile.setTile(tiles.optJSONObject(tab.getPosition()));
                new TWRTileRequests(TWRMainActivity.this, getSupportFragmentManager().findFragmentById(R.id.detail_container), tile, utils);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again runs its tile's action again instead of doing
                // nothing.
                onTabSelected(tab);
            }
        });
    }

    public void checkAppPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Asks only when fine location is not granted yet; the answer comes back through
            // onRequestPermissionsResult with request code 1.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /* MESSAGES */
    public void showError(FragmentActivity activity, String message) {
        // Each dialog shown replaces the previous reference in mMaterialDialog, so only the latest
        // one is held.
        mMaterialDialog = utils.createMaterialDialog(activity, getString(R.string.ERROR_title), message, getString(R.string.close_button_text));
        mMaterialDialog.show();
    }

    public void showInfo(FragmentActivity activity, String message) {
        mMaterialDialog = utils.createMaterialDialog(activity, null, message, getString(R.string.close_button_text));
        mMaterialDialog.show();
    }

    /**
     * Sends an observation of type with value when the setup enables analytics.
     */
    public void sendObservation(String type, String value) {
        // Only the setup value "1", in any case, turns analytics on; with no logged-in user the
        // observation goes out with an empty token.
        if (utils.getStringFromKeyInSetup("EnableAnalytics").equalsIgnoreCase("1")) {
            User user = SessionManager.getUser();
            // Parameters are token, type and the value wrapped in double quotes with each
            // backslash doubled, so a\b is sent as "a\\b".
            String[] params = {user != null ? user.getmToken() : "", type, "\"" + value.replace("\\", "\\\\").replace("\"", "/\"") + "\""};
            new TWRSendObservation(this).execute(params);
        }
    }

    /* ENVIRONMENT AND CREDENTIALS */
    public String getEndpoint() {
        return SessionManager.getEndpoint(this);
    }

    public String getSetup() {
        String setup = Utils.getStringFromShared(this, PREFS, "setup");
        // A missing or empty stored value falls back to the default setup name; getEnvironment
        // does the same with PROD.
        return TextUtils.isEmpty(setup) ? "SaporeDiMare" : setup;
    }

    public String getEnvironment() {
        String environment = Utils.getStringFromShared(this, PREFS, "environment");
        return TextUtils.isEmpty(environment) ? "PROD" : environment;
    }

    public String getUsername() {
        return Utils.getStringFromShared(this, "SETUP_USER", "USER_USERNAME");
    }

    public String getPassword() {
        // The password is stored encrypted and is decrypted on every read.
        return Utils.decryptSecret(Utils.getStringFromShared(this, "SETUP_USER", "USER_PASSWORD"));
    }
}
