// Stand-in for DslTabLayout's DslTabLayoutConfig (com.github.angcyo:DslTabLayout is not served): how DslTabLayout
// styles its selected and other tabs, and the selection callbacks. Java getters/setters, because the app uses both
// the property and the setX forms.
package com.angcyo.tablayout;

import android.view.View;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public class DslTabLayoutConfig {
    /** Scale of the selected tab and of the others. */
    private float tabMaxScale = 1f;
    private float tabMinScale = 1f;
    /** Scale the two tabs a pager is moving between step by step with the scroll. */
    private boolean tabEnableGradientScale = false;
    /** The colours apply to a tab's text (the tab itself or its first TextView) only once set. */
    private int tabSelectColor;
    private int tabDeselectColor;
    private boolean tabSelectColorSet;
    private boolean tabDeselectColorSet;
    private boolean tabEnableTextBold = false;
    /** Tint the tab's first ImageView with the same colours. */
    private boolean tabEnableIcoColor = true;
    /** (fromIndex, selected indexes, reselect, fromUser): after the selection changed or was made again. */
    private Function4<Integer, List<Integer>, Boolean, Boolean, Unit> onSelectIndexChange =
            (fromIndex, selectIndexList, reselect, fromUser) -> Unit.INSTANCE;
    /** (tab, index, select, fromUser): before a tab is selected; true keeps the selection where it was. */
    private Function4<View, Integer, Boolean, Boolean, Boolean> onSelectItemView =
            (itemView, index, select, fromUser) -> false;

    public float getTabMaxScale() {
        return tabMaxScale;
    }

    public void setTabMaxScale(float tabMaxScale) {
        this.tabMaxScale = tabMaxScale;
    }

    public float getTabMinScale() {
        return tabMinScale;
    }

    public void setTabMinScale(float tabMinScale) {
        this.tabMinScale = tabMinScale;
    }

    public boolean getTabEnableGradientScale() {
        return tabEnableGradientScale;
    }

    public void setTabEnableGradientScale(boolean tabEnableGradientScale) {
        this.tabEnableGradientScale = tabEnableGradientScale;
    }

    public int getTabSelectColor() {
        return tabSelectColor;
    }

    public void setTabSelectColor(int tabSelectColor) {
        this.tabSelectColor = tabSelectColor;
        tabSelectColorSet = true;
    }

    public int getTabDeselectColor() {
        return tabDeselectColor;
    }

    public void setTabDeselectColor(int tabDeselectColor) {
        this.tabDeselectColor = tabDeselectColor;
        tabDeselectColorSet = true;
    }

    boolean hasTabSelectColor() {
        return tabSelectColorSet;
    }

    boolean hasTabDeselectColor() {
        return tabDeselectColorSet;
    }

    public boolean getTabEnableTextBold() {
        return tabEnableTextBold;
    }

    public void setTabEnableTextBold(boolean tabEnableTextBold) {
        this.tabEnableTextBold = tabEnableTextBold;
    }

    public boolean getTabEnableIcoColor() {
        return tabEnableIcoColor;
    }

    public void setTabEnableIcoColor(boolean tabEnableIcoColor) {
        this.tabEnableIcoColor = tabEnableIcoColor;
    }

    public Function4<Integer, List<Integer>, Boolean, Boolean, Unit> getOnSelectIndexChange() {
        return onSelectIndexChange;
    }

    public void setOnSelectIndexChange(Function4<Integer, List<Integer>, Boolean, Boolean, Unit> onSelectIndexChange) {
        this.onSelectIndexChange = onSelectIndexChange;
    }

    public Function4<View, Integer, Boolean, Boolean, Boolean> getOnSelectItemView() {
        return onSelectItemView;
    }

    public void setOnSelectItemView(Function4<View, Integer, Boolean, Boolean, Boolean> onSelectItemView) {
        this.onSelectItemView = onSelectItemView;
    }
}
