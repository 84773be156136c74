// Stand-in for carbon.widget.CardView (the Carbon library is not served): a FrameLayout whose
// corner radius really applies (it clips the view's outline).
package carbon.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    private float mCornerRadius;

    public CardView(Context context) {
        super(context);
        init();
    }

    /**
     * attrs go only to FrameLayout, so a corner radius set in XML is not read here, unlike
     * Carbon's CardView, which applies it.
     */
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mCornerRadius);
            }
        });
        setClipToOutline(true);
    }

    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        invalidateOutline();
    }

}
