/*
 * Builds the intro screen from its arguments: a list of News items, a continue button that hands
 * control to the host activity, and, on first creation only, a message shown as info or error. The
 * host activity must implement Callbacks, because onAttach casts to it, and must be a
 * TWRMainActivity whenever a message is present.
 */
package re.touchwa.saporedimare.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.adapter.NewsListAdapter;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.common.TWRMainFragment;
import re.touchwa.saporedimare.model.News;
import re.touchwa.saporedimare.util.Utils;

/**
 * The intro: the main-page contents and any message a deep link left; continuing leads to the
 * access screen.
 */
public class MainFragment extends TWRMainFragment {

    /**
     * Implemented by the host activity; onContinue is its only hook and fires on each tap of the
     * continue button.
     */
    public interface Callbacks {
        void onContinue();
    }

    private Callbacks mCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement Callbacks, so
        // hosting this fragment elsewhere fails at attach time.
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        Utils utils = Utils.getInstance(getActivity());
        // An empty Bundle stands in for missing arguments, so the reads below return null or false
        // instead of failing on a null Bundle.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        // With no "MainPageList" entry, contents is null and that null is what the adapter
        // receives.
        ArrayList<News> contents = (ArrayList<News>) args.getSerializable("MainPageList");
        ListView list = view.findViewById(R.id.contentsList);
        list.setAdapter(new NewsListAdapter(getActivity(), contents, utils, utils.getParsedColorByCode("textColor")));

        TextView continueButton = view.findViewById(R.id.continueButton);
        utils.setButtonBackgroundColor(continueButton, "button", "buttonText", 4, "textColor");
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onContinue();
            }
        });

        String message = args.getString("DEEP_MESSAGE");
        // The savedInstanceState check keeps the message from reappearing when the fragment is
        // rebuilt, for example after a rotation.
        if (message != null && savedInstanceState == null) {
            TWRMainActivity activity = (TWRMainActivity) getActivity();
            // Only an explicit true shows info. An absent flag defaults to false, so the message
            // shows as an error.
            if (args.getBoolean("DEEP_MESSAGE_STATUS", false)) activity.showInfo(activity, message);
            else activity.showError(activity, message);
        }
        return view;
    }
}
