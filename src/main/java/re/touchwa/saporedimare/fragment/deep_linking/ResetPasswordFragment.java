/*
 * Lets a user who opened a reset link choose a new password. A tap on send builds a JSON body from
 * the "token" argument and both fields and starts a TWRAsyncTask that calls back exec. Exact TRUE
 * counts as success and is passed up to the host activity with a success message added to a copy
 * of the arguments. Any other result is shown as an error through TWRMainActivity.
 */
package re.touchwa.saporedimare.fragment.deep_linking;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.common.TWRMainFragment;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.model.Request;
import re.touchwa.saporedimare.request.TWRAsyncTask;
import re.touchwa.saporedimare.util.Utils;

/**
 * The new password, typed twice, sent with the link's token (argument "token"). The server checks
 * that both match.
 */
public class ResetPasswordFragment extends TWRMainFragment implements Closure {

    /**
     * Implemented by the host activity. performSuccess receives the original arguments plus
     * DEEP_MESSAGE and DEEP_MESSAGE_STATUS.
     */
    public interface Callbacks {
        void performSuccess(Bundle resultBundle);
    }

    private Callbacks mCallbacks;
    private TWRAsyncTask asyncTask;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement Callbacks.
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        final EditText newPassword = view.findViewById(R.id.newPassword);
        final EditText passwordConfirmation = view.findViewById(R.id.passwordConfirmation);
        TextView sendButton = view.findViewById(R.id.sendButton);
        Utils.getInstance(getActivity()).setButtonBackgroundColor(sendButton, "button", "buttonText", 4, "textColor");

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject body = new JSONObject();
                try {
                    // A missing token gives null, and org.json's put with a null value removes the
                    // key instead of storing it.
                    body.put("token", getArguments().getString("token"));
                    body.put("password", newPassword.getText().toString());
                    body.put("passwordConfirmation", passwordConfirmation.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A null params list becomes an empty one in the Request constructor, so this call
                // carries only its body.
                Request request = new Request("LoyaltyApp_ResetPasswordByToken", null);
                request.setBody(body);
                ArrayList<Request> requests = new ArrayList<>();
                requests.add(request);
                // Each tap starts a new task and replaces the field, so exec reads the flags of
                // the latest request.
                asyncTask = new TWRAsyncTask(getActivity(), requests, ResetPasswordFragment.this);
            }
        });
        return view;
    }

    @Override
    public void exec(Object finalValue) {
        TWRMainActivity activity = (TWRMainActivity) getActivity();
        // Boolean.TRUE.equals means only an exact Boolean true succeeds; null, false or a String
        // message take the error branch.
        if (Boolean.TRUE.equals(finalValue)) {
            // Copying the arguments keeps the token and any other entries, with the message and
            // its status added on top.
            Bundle bundle = new Bundle(getArguments());
            bundle.putString("DEEP_MESSAGE", getString(R.string.RESET_password_done));
            bundle.putBoolean("DEEP_MESSAGE_STATUS", true);
            mCallbacks.performSuccess(bundle);
        } else {
            // A transport error shows errorDescription. Otherwise finalValue is expected to be the
            // server's String message, since the cast would fail on any other type.
            activity.showError(activity, asyncTask.mError ? asyncTask.errorDescription : (String) finalValue);
        }
    }
}
