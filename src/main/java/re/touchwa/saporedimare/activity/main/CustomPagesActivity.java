package re.touchwa.saporedimare.activity.main;

public class CustomPagesActivity extends re.touchwa.saporedimare.common.TWRMainActivity {
}
