package re.touchwa.saporedimare.activity.main;

public class StoresActivity extends re.touchwa.saporedimare.common.TWRMainActivity {
}
