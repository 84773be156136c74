package re.touchwa.saporedimare.activity.main;

public class CustomerProfileActivity extends re.touchwa.saporedimare.common.TWRMainActivity {
}
