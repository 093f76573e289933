// Stand-in for Android-PickerView's OptionsPickerView (com.contrarywind:Android-PickerView is not served): one to
// three linked wheels; the second shows the entries under the first's choice, the third those under the first two.
// Submit hands the chosen indexes to the OnOptionsSelectListener.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<? extends T> options1Items = Collections.emptyList();
    private List<? extends List<? extends T>> options2Items;
    private List<? extends List<? extends List<? extends T>>> options3Items;
    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private NumberPicker wheel3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    /** The entries of each wheel; the second and third may be null for fewer wheels. */
    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items,
                          List<? extends List<? extends List<? extends T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        if (wheel1 != null) refresh(0, 0, 0);
    }

    @Override
    View createWheels(Context context) {
        LinearLayout row = new LinearLayout(context);
        wheel1 = wheel(row);
        wheel2 = wheel(row);
        wheel3 = wheel(row);
        NumberPicker.OnValueChangeListener onChange = (picker, oldValue, newValue) -> {
            boolean keep = options.restoreItem;
            if (picker == wheel1) refresh(newValue, keep ? wheel2.getValue() : 0, keep ? wheel3.getValue() : 0);
            else if (picker == wheel2) refresh(wheel1.getValue(), newValue, keep ? wheel3.getValue() : 0);
        };
        wheel1.setOnValueChangedListener(onChange);
        wheel2.setOnValueChangedListener(onChange);
        refresh(0, 0, 0);
        return row;
    }

    private void refresh(int index1, int index2, int index3) {
        setEntries(wheel1, names(options1Items), index1);
        index1 = wheel1.getValue();
        wheel2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        wheel3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        if (options2Items != null) {
            setEntries(wheel2, names(entry(options2Items, index1)), index2);
        }
        if (options3Items != null) {
            setEntries(wheel3, names(entry(entry(options3Items, index1), wheel2.getValue())), index3);
        }
    }

    private static <E> List<? extends E> entry(List<? extends List<? extends E>> lists, int index) {
        return index < lists.size() && lists.get(index) != null ? lists.get(index) : Collections.<E>emptyList();
    }

    private static String[] names(List<?> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            Object item = items.get(i);
            names[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return names;
    }

    @Override
    void onSubmit(View submitView) {
        if (options.optionsSelectListener == null) return;
        options.optionsSelectListener.onOptionsSelect(wheel1.getValue(),
                options2Items == null ? 0 : wheel2.getValue(), options3Items == null ? 0 : wheel3.getValue(), submitView);
    }
}
