/*
 * Runs at start-up and decides the first real screen. It queues a login, a setup request and, when
 * no User is stored yet, a main-page contents request into one TWRAsyncTask, which calls back
 * exec. exec reloads the setup, applies its fonts, and opens DashboardActivity only for a stored
 * user whose customerValidity Result is success. Otherwise it opens MainActivity with the fetched
 * contents, adds an error message if the task failed, and finishes the splash activity.
 */
package re.touchwa.saporedimare.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import java.util.ArrayList;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.TWRApplication;
import re.touchwa.saporedimare.activity.DashboardActivity;
import re.touchwa.saporedimare.activity.MainActivity;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.common.TWRMainFragment;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.model.Request;
import re.touchwa.saporedimare.model.User;
import re.touchwa.saporedimare.request.TWRAsyncTask;
import re.touchwa.saporedimare.util.SessionManager;
import re.touchwa.saporedimare.util.Utils;

/**
 * Logs in the stored customer, loads the setup and, for a new user, the main-page contents, then
 * opens the dashboard (stored, valid customer) or the intro with its contents.
 */
public class SplashFragment extends TWRMainFragment implements Closure {
    /**
     * Kept so exec can read finalValue and mError of the same task.
     */
    private TWRAsyncTask asyncTask;
    /**
     * The first stored User, or null for a new install. Set in onViewCreated and read again in
     * exec, so both steps agree on whether the dashboard is reachable.
     */
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TWRMainActivity activity = (TWRMainActivity) getActivity();
        user = TWRApplication.realm.where(User.class).findFirst();
        ArrayList<Request> requests = new ArrayList<>();

        // Login parameters in this order: username, password, environment, all taken from the host
        // activity.
        ArrayList<String> params = new ArrayList<>();
        params.add(activity.getUsername());
        params.add(activity.getPassword());
        params.add(activity.getEnvironment());
        requests.add(new Request("EXECLOGIN", params));

        params = new ArrayList<>();
        params.add("Loyalty");
        params.add(activity.getSetup());
        params.add(getString(R.string.language));
        // The hash of the setup stored under SHARED_SETUP is sent with the setup request.
        params.add(Utils.getInstance(activity).getStringFromShared("SHARED_SETUP", "hash"));
        // Without a stored user the token parameter is an empty string, so the list still has five
        // entries.
        params.add(user != null ? user.getmToken() : "");
        requests.add(new Request("LoyaltyApp_GetSetup", params));

        // Contents are fetched only when no user is stored, because only the intro screen displays
        // them.
        if (user == null) {
            params = new ArrayList<>();
            params.add("MainPage");
            params.add("");
            params.add("");
            Request contents = new Request("LoyaltyApp_GetContents", params);
            contents.setContentType("MainPage");
            requests.add(contents);
        }
        // The task receives this fragment as its Closure, so exec runs once the queued requests
        // finish.
        asyncTask = new TWRAsyncTask(activity, requests, this, false);
    }

    @Override
    public void exec(Object result) {
        TWRMainActivity activity = (TWRMainActivity) getActivity();
        // The fragment may already be detached when the task returns; then nothing is launched.
        if (activity == null) return;
        Utils utils = Utils.getInstance(activity);
        // Reloads the setup JSON before FontName and customerValidity are read from it.
        utils.initJSONSetup();
        // Spaces are removed before splitting, so "Open Sans, Lato Bold" becomes
        // "OpenSans,LatoBold" and then the array {"OpenSans", "LatoBold"}.
        String fonts = utils.getStringFromKeyInSetup("FontName").replace(" ", "");
        if (!fonts.isEmpty()) ((TWRApplication) activity.getApplication()).overrideCalligraphy(fonts.split(","));

        Intent intent = new Intent(activity, MainActivity.class);
        JSONObject customerValidity = utils.getJSONObjectFromKeyInMessage("customerValidity");
        // All three must hold: a stored user, a customerValidity object, and a Result equal to
        // "success" ignoring case. A missing Result defaults to "fail", so it keeps the intro
        // path.
        if (user != null && customerValidity != null && customerValidity.optString("Result", "fail").equalsIgnoreCase("success")) {
            SessionManager.setUser(user);
            intent = new Intent(activity, DashboardActivity.class);
        } else if (asyncTask.finalValue != null) {
            intent.putExtra("MainPageList", (ArrayList<?>) asyncTask.finalValue);
        }
        // The error message is attached to whichever screen was chosen, dashboard included.
        if (asyncTask.mError) intent.putExtra("DEEP_MESSAGE", getString(R.string.errorMainContent));
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back does not return to it.
        activity.finish();
    }
}
