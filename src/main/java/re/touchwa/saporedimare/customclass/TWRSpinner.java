package re.touchwa.saporedimare.customclass;

import android.content.Context;
import android.util.AttributeSet;

import com.rey.material.widget.Spinner;

/**
 * The spinner of the registration form's list rows. It holds its selected row as a child from
 * setAdapter on, so getSelectedView() is there before the first layout.
 */
public class TWRSpinner extends Spinner {

    public TWRSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
