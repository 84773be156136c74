package re.touchwa.saporedimare.dialog;

import android.app.DialogFragment;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import re.touchwa.saporedimare.fragment.AccessFragment;

public class AccessDialogFragment extends DialogFragment {
    private Context mContext;
    private FragmentActivity parentActivity;
    private AccessFragment parentFragment;

    public void setmContext(Context context) {
        this.mContext = context;
    }

    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setParentFragment(AccessFragment parentFragment) {
        this.parentFragment = parentFragment;
    }
}
