package re.touchwa.saporedimare.activity.main;

public class PromotionDetailActivity extends re.touchwa.saporedimare.common.TWRMainActivity {
}
