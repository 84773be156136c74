package re.touchwa.saporedimare.activity.main;

public class PromotionsActivity extends re.touchwa.saporedimare.common.TWRMainActivity {
}
