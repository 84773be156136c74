package re.touchwa.saporedimare.fragment.main;

public class PromotionPagerItemFragment extends re.touchwa.saporedimare.common.TWRMainFragment {
}
