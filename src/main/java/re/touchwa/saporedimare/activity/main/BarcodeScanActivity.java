package re.touchwa.saporedimare.activity.main;

public class BarcodeScanActivity extends re.touchwa.saporedimare.common.TWRMainActivity {
}
