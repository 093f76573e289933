/*
 * Each setter stores its value without any check, and each getter hands it back as it was set.
 */
package cn.jiguang.share.android.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the JShare SDK's ShareParams: what is shared (shareType 2 an image, 3 a page) and
 * its content.
 */
public class ShareParams {

    private int shareType;
    private String imagePath;
    private Bitmap imageData;
    private String title;
    private String text;
    private String url;

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getImageData() {
        return imageData;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
