package re.touchwa.saporedimare.fragment.deep_linking;

import android.os.Bundle;

import re.touchwa.saporedimare.common.TWRMainFragment;

public class ResetPasswordFragment extends TWRMainFragment {

    public interface Callbacks {
        void performSuccess(Bundle resultBundle);
    }
}
