// Stand-in for Android-PickerView's OnTimeSelectListener (com.contrarywind:Android-PickerView is not served): the
// date chosen on the time wheels when the user submits.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
