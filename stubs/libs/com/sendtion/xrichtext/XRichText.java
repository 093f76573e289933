package com.sendtion.xrichtext;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Stand-in for XRichText's XRichText (not served): holds the app's image loader, through which
 * RichTextView and RichTextEditor show their images.
 */
public final class XRichText {

    private static final XRichText INSTANCE = new XRichText();

    private IImageLoader imageLoader;

    private XRichText() {
    }

    public static XRichText getInstance() {
        return INSTANCE;
    }

    public void setImageLoader(IImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    void loadImage(String imagePath, SimpleDraweeView imageView, int imageHeight) {
        if (imageLoader != null) {
            imageLoader.loadImage(imagePath, imageView, imageHeight);
        }
    }
}
