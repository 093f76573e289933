/*
 * Strings become Uris, a leading slash meaning a file, and go to Fresco; Builder keeps a resize
 * size, used only when both sides are positive, and a listener, and load() swaps in a new
 * controller, or clears the view's controller for an empty URL.
 */
package com.facebook.fresco.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * Stand-in for fresco-helper's Phoenix (not served): image loading into a SimpleDraweeView,
 * handing on to Fresco.
 */
public class Phoenix {

    public static void init(Context context) {
        Fresco.initialize(context);
    }

    public static Builder with(SimpleDraweeView view) {
        return new Builder(view);
    }

    public static void evictFromDiskCache(String url) {
        if (!TextUtils.isEmpty(url)) {
            Fresco.getImagePipeline().evictFromDiskCache(toUri(url));
        }
    }

    // A path without a scheme is a local file.
    static Uri toUri(String url) {
        return url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url);
    }

    public static class Builder {
        private final SimpleDraweeView view;
        private int width;
        private int height;
        private ControllerListener<? super ImageInfo> listener;

        Builder(SimpleDraweeView view) {
            this.view = view;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setControllerListener(ControllerListener<? super ImageInfo> listener) {
            this.listener = listener;
            return this;
        }

        public void load(String url) {
            if (TextUtils.isEmpty(url)) {
                view.setController(null);
                return;
            }
            ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(toUri(url));
            if (width > 0 && height > 0) {
                request.setResizeOptions(new ResizeOptions(width, height));
            }
            view.setController(Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request.build())
                    .setControllerListener(listener)
                    .setOldController(view.getController())
                    .build());
        }
    }
}
