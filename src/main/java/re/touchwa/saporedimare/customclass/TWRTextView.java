package re.touchwa.saporedimare.customclass;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import re.touchwa.saporedimare.TWRApplication;

/**
 * A TextView drawn in the fonts the setup chose for the app.
 */
public class TWRTextView extends AppCompatTextView {

    public TWRTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = TWRApplication.getTypeface(context, null);
        if (typeface != null) setTypeface(typeface);
    }
}
