// Part of the Android-PickerView stand-in (com.contrarywind:Android-PickerView is not served): what the builders
// collect for a picker.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public final Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;

    public String submitText = "确定";
    public String cancelText = "取消";
    public int submitColor = Color.parseColor("#1E88E5");
    public int cancelColor = Color.parseColor("#1E88E5");
    /** sp, of the submit and cancel buttons. */
    public int subCalSize = 17;
    /** sp, of the title between them. */
    public int titleSize = 18;
    public boolean outSideCancelable = true;
    /** In the middle of the screen instead of along its bottom. */
    public boolean isDialog = false;

    /** Options: keep the second and third wheels' positions when the wheel before them changes. */
    public boolean restoreItem = false;

    /** Time: which of year, month, day, hour, minute, second have a wheel. */
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    /** Time: the unit after each wheel's numbers, year to second; null for none. */
    public String[] labels;
    /** Time: the unit once beside each wheel instead of after every number. */
    public boolean isCenterLabel = true;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
