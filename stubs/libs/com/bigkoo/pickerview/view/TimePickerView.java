// Stand-in for Android-PickerView's TimePickerView (com.contrarywind:Android-PickerView is not served): wheels for the
// chosen parts of a date (year to second) within the builder's range; submit hands the date to the
// OnTimeSelectListener. Parts without a wheel keep the starting date's values.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Locale;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY,
            Calendar.MINUTE, Calendar.SECOND};
    private final Calendar current = Calendar.getInstance();
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];

    public TimePickerView(PickerOptions options) {
        super(options);
        if (options.startDate != null) start.setTimeInMillis(options.startDate.getTimeInMillis());
        else start.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
        if (options.endDate != null) end.setTimeInMillis(options.endDate.getTimeInMillis());
        else end.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        if (options.date != null) current.setTimeInMillis(options.date.getTimeInMillis());
        clampToRange();
    }

    @Override
    View createWheels(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < FIELDS.length; i++) {
            wheels[i] = wheel(row);
            boolean shown = i < options.type.length && options.type[i];
            wheels[i].setVisibility(shown ? View.VISIBLE : View.GONE);
            if (shown && options.isCenterLabel && label(i) != null) {
                row.addView(text(context, label(i), Color.BLACK, options.subCalSize));
            }
            final int part = i;
            wheels[i].setOnValueChangedListener((picker, oldValue, newValue) -> onWheelChanged(part, newValue));
        }
        refreshWheels();
        return row;
    }

    private String label(int part) {
        return options.labels == null || part >= options.labels.length ? null : options.labels[part];
    }

    /** A wheel moved to entry index: that part of the date changes, the day stays within its month. */
    private void onWheelChanged(int part, int index) {
        int field = FIELDS[part];
        int value = lowest(field) + index;
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(field, value);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            current.set(field, value);
        }
        clampToRange();
        refreshWheels();
    }

    private void clampToRange() {
        if (current.before(start)) current.setTimeInMillis(start.getTimeInMillis());
        if (current.after(end)) current.setTimeInMillis(end.getTimeInMillis());
    }

    private int lowest(int field) {
        return field == Calendar.YEAR ? start.get(Calendar.YEAR) : current.getActualMinimum(field);
    }

    private void refreshWheels() {
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int low = lowest(field);
            // Every wheel but the year lists its field's full range for the current date, even
            // outside the start–end range, and a choice outside that range is moved to its nearer
            // end only afterwards; Android-PickerView instead shortens the month and day wheels in
            // the range's first and last year and month.
            int high = field == Calendar.YEAR ? end.get(Calendar.YEAR) : current.getActualMaximum(field);
            String suffix = !options.isCenterLabel && label(i) != null ? label(i) : "";
            String[] entries = new String[high - low + 1];
            for (int value = low; value <= high; value++) {
                int shown = field == Calendar.MONTH ? value + 1 : value;
                entries[value - low] = (field == Calendar.YEAR ? String.valueOf(shown) : String.format(Locale.ROOT, "%02d", shown))
                        + suffix;
            }
            setEntries(wheels[i], entries, current.get(field) - low);
        }
    }

    @Override
    void onSubmit(View submitView) {
        if (options.timeSelectListener != null) options.timeSelectListener.onTimeSelect(current.getTime(), submitView);
    }
}
