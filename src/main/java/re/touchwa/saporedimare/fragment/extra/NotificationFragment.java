package re.touchwa.saporedimare.fragment.extra;

public class NotificationFragment extends re.touchwa.saporedimare.common.TWRMainFragment {
}
