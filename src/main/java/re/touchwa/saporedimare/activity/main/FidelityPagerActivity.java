package re.touchwa.saporedimare.activity.main;

public class FidelityPagerActivity extends re.touchwa.saporedimare.common.TWRMainActivity {
}
