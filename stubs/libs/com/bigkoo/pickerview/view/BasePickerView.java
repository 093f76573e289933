// Stand-in for Android-PickerView's BasePickerView (com.contrarywind:Android-PickerView is not served): a Dialog with a
// cancel / title / submit bar over the picker's wheels (android.widget.NumberPicker). Submit reports the choice, then
// either button closes it. The dialog is kept, so a picker shown again starts where it was left.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    final PickerOptions options;
    private Dialog dialog;

    BasePickerView(PickerOptions options) {
        this.options = options;
    }

    /** The wheels, in a row. */
    abstract View createWheels(Context context);

    abstract void onSubmit(View submitView);

    public void show() {
        if (dialog == null) dialog = createDialog();
        dialog.show();
    }

    private Dialog createDialog() {
        Context context = options.context;
        int padding = dp(context, 12);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text(context, options.cancelText, options.cancelColor, options.subCalSize);
        cancel.setPadding(padding, padding, padding, padding);
        // The title is always empty in this stub, whereas Android-PickerView shows the text set
        // through its builder's setTitleText.
        TextView title = text(context, "", Color.BLACK, options.titleSize);
        title.setGravity(Gravity.CENTER);
        TextView submit = text(context, options.submitText, options.submitColor, options.subCalSize);
        submit.setPadding(padding, padding, padding, padding);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar);
        root.addView(createWheels(context));

        Dialog created = new Dialog(context);
        created.requestWindowFeature(Window.FEATURE_NO_TITLE);
        created.setContentView(root);
        created.setCanceledOnTouchOutside(options.outSideCancelable);
        cancel.setOnClickListener(v -> created.dismiss());
        submit.setOnClickListener(v -> {
            onSubmit(v);
            created.dismiss();
        });
        Window window = created.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (options.isDialog) {
            window.setGravity(Gravity.CENTER);
            window.setLayout(context.getResources().getDisplayMetrics().widthPixels * 17 / 20,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // Without isDialog this stub still opens a Dialog, pinned to the bottom of the screen,
            // whereas Android-PickerView adds its view to the activity's decor view.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return created;
    }

    static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    static TextView text(Context context, CharSequence text, int color, int sp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    /** A wheel that doesn't wrap round, in an equal share of the row. */
    static NumberPicker wheel(LinearLayout row) {
        NumberPicker wheel = new NumberPicker(row.getContext());
        wheel.setWrapSelectorWheel(false);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Puts these entries on the wheel (a blank one when there are none) at index, kept within them. */
    static void setEntries(NumberPicker wheel, String[] entries, int index) {
        if (entries.length == 0) entries = new String[]{""};
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(entries.length - 1);
        wheel.setDisplayedValues(entries);
        wheel.setValue(Math.max(0, Math.min(index, entries.length - 1)));
        wheel.setWrapSelectorWheel(false);
    }
}
