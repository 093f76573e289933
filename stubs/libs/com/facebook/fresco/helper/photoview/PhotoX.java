/*
 * start() opens the photo at the stored position through an ACTION_VIEW intent, a leading slash
 * meaning a file; a null list or an out-of-range position opens nothing.
 */
package com.facebook.fresco.helper.photoview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

/**
 * Stand-in for fresco-helper's PhotoX photo browser (not served): opens the current photo in the
 * system's viewer.
 */
public class PhotoX {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private List<String> photos;
        private int position;

        Builder(Context context) {
            this.context = context;
        }

        public Builder enabledAnimation(boolean enabled) {
            return this;
        }

        public Builder setLayoutManager(RecyclerView.LayoutManager layoutManager) {
            return this;
        }

        public Builder setPhotoStringList(List<String> photos) {
            this.photos = photos;
            return this;
        }

        public Builder setCurrentPosition(int position) {
            this.position = position;
            return this;
        }

        public void start() {
            if (photos == null || position < 0 || position >= photos.size()) {
                return;
            }
            String photo = photos.get(position);
            Uri uri = photo.startsWith("/") ? Uri.fromFile(new File(photo)) : Uri.parse(photo);
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*");
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
