package re.touchwa.saporedimare.activity.main;

public class StoreDetailActivity extends re.touchwa.saporedimare.common.TWRMainActivity {
}
