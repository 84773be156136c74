package re.touchwa.saporedimare.customclass;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView the detail screens load their HTML text into, over the screen's own background.
 */
public class TWRWebView extends WebView {

    public TWRWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }
}
