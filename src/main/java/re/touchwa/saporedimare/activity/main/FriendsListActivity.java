/*
 * Lists the customer's friends by full name, fetched with LoyaltyApp_GetFriends. The rows cannot
 * be tapped.
 */
package re.touchwa.saporedimare.activity.main;

import android.os.Bundle;

import java.util.ArrayList;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.model.User;

public class FriendsListActivity extends CustomerDataActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.string.FRIENDS_title);
        request("LoyaltyApp_GetFriends");
    }

    @Override
    @SuppressWarnings("unchecked")
    void show(Object result) {
        ArrayList<String> rows = new ArrayList<>();
        for (User friend : (ArrayList<User>) result) {
            // The USER_fullname format receives the name first and the surname second.
            rows.add(String.format(getString(R.string.USER_fullname), friend.getName(), friend.getSurname()));
        }
        // A null target leaves the rows without a tap action, so no items or key are needed.
        showList(rows, null, null, null);
    }
}
