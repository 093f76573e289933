// Stand-in for Android-PickerView's OnOptionsSelectListener (com.contrarywind:Android-PickerView is not served): the
// indexes chosen on the option wheels (0 for a wheel not shown) when the user submits.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
