package re.touchwa.saporedimare.activity.main;

public class NewsActivity extends re.touchwa.saporedimare.common.TWRMainActivity {
}
