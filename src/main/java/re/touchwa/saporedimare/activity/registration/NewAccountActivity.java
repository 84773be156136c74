package re.touchwa.saporedimare.activity.registration;

public class NewAccountActivity extends re.touchwa.saporedimare.common.TWRMainActivity {
}
