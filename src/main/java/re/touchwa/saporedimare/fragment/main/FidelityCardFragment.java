package re.touchwa.saporedimare.fragment.main;

public class FidelityCardFragment extends re.touchwa.saporedimare.common.TWRMainFragment {
}
