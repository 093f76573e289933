// Stand-in for XPopup's PopupInfo (com.lxj:xpopup is not served): the options XPopup.Builder collects for a popup.
package com.lxj.xpopup.core;

import android.graphics.PointF;
import android.view.View;

public class PopupInfo {
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public boolean autoOpenSoftInput = false;
    public boolean isRequestFocus = true;
    /** 0: no limit. */
    public int maxHeight = 0;
    /** An attached or part-shadow popup opens below this view. */
    public View atView;
    /** Where the watched view was last pressed, on screen; an attached popup opens there. */
    public PointF touchPoint;
}
