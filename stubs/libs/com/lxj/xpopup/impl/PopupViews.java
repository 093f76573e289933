// Part of the XPopup stand-in (com.lxj:xpopup is not served): the plain views its built-in popups are made of,
// built in code so the stand-in needs no resources.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lxj.xpopup.interfaces.OnSelectListener;

final class PopupViews {
    private PopupViews() {
    }

    static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A white, rounded, vertical box. */
    static LinearLayout card(Context context) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 8));
        card.setBackground(background);
        int padding = dp(context, 12);
        card.setPadding(padding, padding, padding, padding);
        return card;
    }

    static TextView text(Context context, float sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        int padding = dp(context, 8);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /** Shows the text, or hides the view when there is none; a missing view is left alone. */
    static void showText(TextView view, CharSequence text) {
        if (view == null) return;
        if (text != null) view.setText(text);
        view.setVisibility(TextUtils.isEmpty(view.getText()) ? View.GONE : View.VISIBLE);
    }

    /** One tappable row per choice, scrolling when they don't fit; a tap reports the row's position and text. */
    static ScrollView rows(Context context, String[] data, int[] iconIds, OnSelectListener listener) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < data.length; i++) {
            TextView row = text(context, 16, Color.parseColor("#333333"));
            row.setText(data[i]);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight(dp(context, 44));
            if (iconIds != null && i < iconIds.length) {
                row.setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0);
                row.setCompoundDrawablePadding(dp(context, 8));
            }
            final int position = i;
            row.setOnClickListener(v -> listener.onSelect(position, data[position]));
            list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        return scroll;
    }
}
