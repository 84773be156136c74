package re.touchwa.saporedimare.interfaces;

/**
 * A pager adapter that can give each page an icon (0 for none).
 */
public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
