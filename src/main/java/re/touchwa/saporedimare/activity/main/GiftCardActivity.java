package re.touchwa.saporedimare.activity.main;

public class GiftCardActivity extends re.touchwa.saporedimare.common.TWRMainActivity {
}
