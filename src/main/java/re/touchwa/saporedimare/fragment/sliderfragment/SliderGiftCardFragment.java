package re.touchwa.saporedimare.fragment.sliderfragment;

public class SliderGiftCardFragment extends re.touchwa.saporedimare.common.TWRMainFragment {
}
