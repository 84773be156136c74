package re.touchwa.saporedimare.activity.main;

public class PurchasesActivity extends re.touchwa.saporedimare.common.TWRMainActivity {
}
