package re.touchwa.saporedimare.activity.main;

public class CouponsActivity extends re.touchwa.saporedimare.common.TWRMainActivity {
}
