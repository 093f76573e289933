package com.sendtion.xrichtext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Part of the XRichText stand-in (not served): the scrolling column of text and image blocks that
 * RichTextView and RichTextEditor share. A block is added at an index; lastIndex appends.
 */
public abstract class RichLayout extends ScrollView {

    /** Height asked of the image loader for web images; local images are shown at their own size. */
    int rtImageHeight = 500;

    final LinearLayout container;

    RichLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public int getLastIndex() {
        return container.getChildCount();
    }

    /** Adds an image block (a RelativeLayout holding the picture, tagged with its path). */
    public void addImageViewAtIndex(int index, String imagePath) {
        RelativeLayout block = new RelativeLayout(getContext());
        block.setTag(imagePath);
        SimpleDraweeView image = new SimpleDraweeView(getContext());
        block.addView(image, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        onImageAdded(image, imagePath);
        container.addView(block, index);
        boolean web = imagePath != null && (imagePath.startsWith("http://") || imagePath.startsWith("https://"));
        XRichText.getInstance().loadImage(imagePath, image, web ? rtImageHeight : 0);
    }

    void onImageAdded(SimpleDraweeView image, String imagePath) {
    }
}
