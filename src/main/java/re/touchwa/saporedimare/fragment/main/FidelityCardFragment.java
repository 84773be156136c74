/*
 * Shows the logged-in customer's card and points statements. The session's User is drawn at once,
 * then LoyaltyApp_GetStatements is sent with its token, and exec either shows the error or redraws
 * with the returned User. Tapping the card opens UserCardCodeDialog for the same session user.
 * SessionManager must hold a user before the view is created, because its token is read
 * unconditionally.
 */
package re.touchwa.saporedimare.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.adapter.StatementsListAdapter;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.common.TWRMainFragment;
import re.touchwa.saporedimare.dialog.UserCardCodeDialog;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.model.Request;
import re.touchwa.saporedimare.model.User;
import re.touchwa.saporedimare.request.TWRAsyncTask;
import re.touchwa.saporedimare.util.SessionManager;
import re.touchwa.saporedimare.util.Utils;

/**
 * The customer's card and points statements: the stored customer at once, then the server's.
 */
public class FidelityCardFragment extends TWRMainFragment implements Closure {
    /**
     * Read in exec to tell a failed request from a result.
     */
    TWRAsyncTask asyncTask;
    /**
     * The root view, saved so show can find the card and list views again when the server reply
     * arrives.
     */
    View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fidelity_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        View card = view.findViewById(R.id.card);
        // Colours the card as a button using the "button" and "buttonText" setup colours.
        Utils.getInstance(getActivity()).setButtonBackgroundColor(card, "button", "buttonText");
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown through the child fragment manager with this fragment as
                // parent, and receives the session user at tap time.
                UserCardCodeDialog dialog = new UserCardCodeDialog();
                dialog.setmContext(getActivity());
                dialog.setParentActivity(getActivity());
                dialog.setParentFragment(FidelityCardFragment.this);
                dialog.setUser(SessionManager.getUser());
                dialog.show(getChildFragmentManager(), "CARD");
            }
        });
        // Draws the stored data first so the screen is filled before the request returns.
        show(SessionManager.getUser());
        ArrayList<String> params = new ArrayList<>();
        params.add(SessionManager.getUser().getmToken());
        ArrayList<Request> requests = new ArrayList<>();
        requests.add(new Request("LoyaltyApp_GetStatements", params));
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    /**
     * Fills name, card number, points and the statements list, reusing views found in mView. Each
     * call installs a new adapter, so the server reply replaces the list built from stored data.
     */
    private void show(User user) {
        ((TextView) mView.findViewById(R.id.cardName)).setText(String.format(getString(R.string.USER_fullname), user.getName(), user.getSurname()));
        ((TextView) mView.findViewById(R.id.cardNumber)).setText(String.format(getString(R.string.USER_card_number), user.getCardCode()));
        ((TextView) mView.findViewById(R.id.cardPoints)).setText(String.format(getString(R.string.FIDELITY_points), user.getPoints()));
        ((ListView) mView.findViewById(R.id.statementsList)).setAdapter(new StatementsListAdapter(getActivity(), user.getStatements(),
                Utils.getInstance(getActivity()).getParsedColorByCode("text")));
    }

    @Override
    public void exec(Object result) {
        // On error the stored data stays on screen. Otherwise result must be a User, or the cast
        // throws.
        if (asyncTask.mError) ((TWRMainActivity) getActivity()).showError(getActivity(), asyncTask.errorDescription);
        else show((User) result);
    }
}
