/*
 * SwitchCompat whose change listener receives the TWRSwitch itself and not a plain CompoundButton.
 */
package re.touchwa.saporedimare.customclass;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The yes/no switch of the registration form, reporting changes with itself as the view.
 */
public class TWRSwitch extends SwitchCompat {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(TWRSwitch view, boolean isChecked);
    }

    public TWRSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An overload with the nested interface, which wraps the listener in a platform one; a
     * listener set through the platform overload does not get the TWRSwitch.
     */
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(TWRSwitch.this, isChecked);
            }
        });
    }
}
