// Stand-in for DslTabLayout's DslTabIndicator (com.github.angcyo:DslTabLayout is not served): the look of the mark
// DslTabLayout draws under its selected tab. Java getters/setters, because the app uses both the property and the
// setX forms.
package com.angcyo.tablayout;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

public class DslTabIndicator {
    /** Pixels, or ViewGroup.LayoutParams.WRAP_CONTENT (as wide as the tab's text) or MATCH_PARENT (the tab). */
    private int indicatorWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int indicatorHeight = 0;
    /** Shifts the indicator down (positive) or up (negative) from the tab's bottom edge. */
    private int indicatorYOffset = 0;
    /** Kept as given; every style draws the indicator along the bottom of the selected tab. */
    private int indicatorStyle = 0;
    /** Nothing is drawn without a drawable. */
    private Drawable indicatorDrawable;

    public int getIndicatorWidth() {
        return indicatorWidth;
    }

    public void setIndicatorWidth(int indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
    }

    public int getIndicatorYOffset() {
        return indicatorYOffset;
    }

    public void setIndicatorYOffset(int indicatorYOffset) {
        this.indicatorYOffset = indicatorYOffset;
    }

    public int getIndicatorStyle() {
        return indicatorStyle;
    }

    public void setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
    }

    public Drawable getIndicatorDrawable() {
        return indicatorDrawable;
    }

    public void setIndicatorDrawable(Drawable indicatorDrawable) {
        this.indicatorDrawable = indicatorDrawable;
    }
}
