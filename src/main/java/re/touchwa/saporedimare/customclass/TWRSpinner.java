package re.touchwa.saporedimare.customclass;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * The spinner of the registration form's list rows.
 */
public class TWRSpinner extends AppCompatSpinner {

    public TWRSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
