/*
 * Clickable card holding a single centred TextView label. The label starts from the XML
 * android:text and can be changed with setText.
 */
package re.touchwa.saporedimare.customclass;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import carbon.widget.CardView;

/**
 * A card used as a button: clickable, showing its label (android:text, or setText) centred.
 */
public class TWRButtonAsCardView extends CardView {
    private TextView mLabel;

    public TWRButtonAsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        // Reads android:text from the layout attributes; the typed array must be recycled once the
        // value is taken.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mLabel.setText(array.getText(0));
        array.recycle();
        // The label fills the whole card so its text is centred on the card and not just in a
        // wrapped view.
        addView(mLabel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setText(String text) {
        mLabel.setText(text);
    }
}
