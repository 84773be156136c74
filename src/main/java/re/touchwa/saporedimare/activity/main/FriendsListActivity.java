package re.touchwa.saporedimare.activity.main;

public class FriendsListActivity extends re.touchwa.saporedimare.common.TWRMainActivity {
}
