package re.touchwa.saporedimare.activity.main;

public class NewsDetailActivity extends re.touchwa.saporedimare.common.TWRMainActivity {
}
