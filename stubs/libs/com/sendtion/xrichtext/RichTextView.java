/*
 * Lays out text and image blocks in a container and passes each image tap, with its path, to the
 * listener if one is set.
 */
package com.sendtion.xrichtext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Stand-in for XRichText's RichTextView (not served): shows rich text as a column of text and
 * image blocks; a tap on an image is reported with the image's path.
 */
public class RichTextView extends RichLayout {

    public interface OnRtImageClickListener {
        void onRtImageClick(View view, String imagePath);
    }

    private OnRtImageClickListener onRtImageClickListener;

    public RichTextView(Context context) {
        this(context, null);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRtImageClickListener(OnRtImageClickListener listener) {
        onRtImageClickListener = listener;
    }

    public void clearAllLayout() {
        container.removeAllViews();
    }

    public void addChildView(int index, View child) {
        container.addView(child, index);
    }

    public void addTextViewAtIndex(int index, CharSequence text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        container.addView(textView, index);
    }

    @Override
    void onImageAdded(SimpleDraweeView image, String imagePath) {
        image.setOnClickListener(v -> {
            if (onRtImageClickListener != null) {
                onRtImageClickListener.onRtImageClick(v, imagePath);
            }
        });
    }
}
