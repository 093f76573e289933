// Stand-in for Android-PickerView's IPickerViewData (com.contrarywind:wheelview is not served): an item that names
// itself on a picker wheel.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
