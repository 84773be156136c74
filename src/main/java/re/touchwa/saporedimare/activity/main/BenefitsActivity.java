package re.touchwa.saporedimare.activity.main;

public class BenefitsActivity extends re.touchwa.saporedimare.common.TWRMainActivity {
}
