/*
 * TabLayout whose tabs are coloured like a segmented control. Only setup and a new selection
 * repaint the backgrounds, using the two colours set beforehand.
 */
package re.touchwa.saporedimare.customclass;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * Tabs drawn as a segmented control: the selected tab in one colour, the others in another.
 */
public class TWRSegmentedTab extends TabLayout {
    /**
     * Both colours stay 0, fully transparent, until their setters are called; the setters do not
     * repaint, so call them before setup.
     */
    private int mSelectedColor;
    private int mUnselectedColor;

    public TWRSegmentedTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Repaints on every selection, because the colours depend on which tab is selected.
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                paintTabs();
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    public void setTitleColor(ColorStateList colors) {
        setTabTextColors(colors);
    }

    public void setTabSelectedColor(int color) {
        mSelectedColor = color;
    }

    public void setTabUnselectedColor(int color) {
        mUnselectedColor = color;
    }

    /**
     * Names the tabs in order and paints them.
     */
    public void setup(List<String> names) {
        // Only renames tabs that already exist: names beyond the tab count are ignored, and extra
        // tabs keep their text.
        for (int i = 0; i < names.size() && i < getTabCount(); i++) {
            getTabAt(i).setText(names.get(i));
        }
        paintTabs();
    }

    private void paintTabs() {
        for (int i = 0; i < getTabCount(); i++) {
            // Colours each tab's own view, the selected one with mSelectedColor and every other
            // one with mUnselectedColor.
            getTabAt(i).view.setBackgroundColor(i == getSelectedTabPosition() ? mSelectedColor : mUnselectedColor);
        }
    }
}
