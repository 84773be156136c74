package re.touchwa.saporedimare.fragment.sliderfragment;

public class SliderTileFragment extends re.touchwa.saporedimare.common.TWRMainFragment {
}
