package re.touchwa.saporedimare.fragment.main;

public class StoreAttachmentFragment extends re.touchwa.saporedimare.common.TWRMainFragment {
}
