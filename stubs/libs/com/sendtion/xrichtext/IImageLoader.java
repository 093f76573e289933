package com.sendtion.xrichtext;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Stand-in for XRichText's IImageLoader: loads an image block's picture into its view; a
 * positive height asks for that fixed height, 0 for the picture's own size.
 */
public interface IImageLoader {

    void loadImage(String imagePath, SimpleDraweeView imageView, int imageHeight);
}
