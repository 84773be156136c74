/*
 * Draws one white circle for each page of the attached ViewPager, centred in a row, with the
 * current page filled and the others outlined. setViewPager takes the current item and adds a page
 * listener that updates mCurrentPage and redraws.
 */
package re.touchwa.saporedimare.customclass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One dot a page of a ViewPager, the current one filled; it follows the pager's page changes.
 */
public class CirclePageIndicator extends View {
    private ViewPager mViewPager;
    private int mCurrentPage;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A radius of 4 dp turned into pixels, so the dots are the same size at any density.
        mRadius = 4 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mCurrentPage = viewPager.getCurrentItem();
        // The listener keeps mCurrentPage in step with swipes and redraws each time; it is never
        // removed from the pager.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                invalidate();
            }
        });
        invalidate();
    }

    public int getPageCount() {
        // With no pager or no adapter yet, no dots are drawn.
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        float spacing = mRadius * 3;
        // The row is centred: at width 300 px, density 2 and 5 pages, radius 8 and spacing 24 give
        // startX (300 - 96) / 2 = 102, so the centres fall at 102, 126, 150, 174 and 198.
        float startX = (getWidth() - spacing * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setStyle(i == mCurrentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(startX + i * spacing, getHeight() / 2f, mRadius, mPaint);
        }
    }
}
