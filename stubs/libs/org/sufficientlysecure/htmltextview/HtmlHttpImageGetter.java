/*
 * Fetches each image source on one of two daemon threads, resolving it against baseUrl when one is
 * given, and at once returns an empty placeholder drawable. Once the bitmap has been decoded, the
 * view's thread places it in that placeholder. With matchParentWidth, the image is scaled to the
 * view's width inside its padding. The text is then laid out again so the image's span takes its
 * new size. A fetch that fails leaves the placeholder empty.
 */
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for html-textview's HtmlHttpImageGetter (not served): an Html.ImageGetter that fetches
 * each image over HTTP(S) (relative sources against baseUrl) off the main thread, then shows it in
 * the TextView, scaled to the view's width when matchParentWidth is set.
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {

    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "HtmlHttpImageGetter");
        t.setDaemon(true);
        return t;
    });

    private final TextView view;
    private final String baseUrl;
    private final boolean matchParentWidth;

    public HtmlHttpImageGetter(TextView view, String baseUrl, boolean matchParentWidth) {
        this.view = view;
        this.baseUrl = baseUrl;
        this.matchParentWidth = matchParentWidth;
    }

    @Override
    public Drawable getDrawable(String source) {
        PendingDrawable pending = new PendingDrawable();
        LOADER.execute(() -> {
            Bitmap bitmap = fetch(source);
            if (bitmap != null) {
                view.post(() -> show(pending, bitmap));
            }
        });
        return pending;
    }

    private Bitmap fetch(String source) {
        try {
            URL url = baseUrl == null ? new URL(source) : new URL(new URL(baseUrl), source);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private void show(PendingDrawable pending, Bitmap bitmap) {
        BitmapDrawable image = new BitmapDrawable(view.getResources(), bitmap);
        int width = image.getIntrinsicWidth();
        int height = image.getIntrinsicHeight();
        int available = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (matchParentWidth && available > 0 && width > 0) {
            height = height * available / width;
            width = available;
        }
        image.setBounds(0, 0, width, height);
        pending.image = image;
        pending.setBounds(0, 0, width, height);
        // Lays the text out again so the image's span takes its new size.
        view.setText(view.getText());
    }

    /** Holds the place of an image until it has been fetched, then draws it. */
    private static class PendingDrawable extends Drawable {

        Drawable image;

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
