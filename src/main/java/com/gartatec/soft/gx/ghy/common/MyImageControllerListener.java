/*
 * Resizes a SimpleDraweeView when Fresco delivers the final image, keeping the image's aspect
 * ratio within a size limit. The limit is the pair given to the constructor when both values are
 * positive, otherwise the display size, and the height limit is then capped at 1280. The new size
 * is written into the view's existing layout params and applied with requestLayout.
 */
package com.gartatec.soft.gx.ghy.common;

import android.graphics.drawable.Animatable;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.utils.DensityUtil;
import com.facebook.imagepipeline.image.ImageInfo;

public class MyImageControllerListener extends BaseControllerListener<ImageInfo> {
    private final SimpleDraweeView draweeView;
    private final int mMaxWidth;
    private final int mMaxHeight;

    public MyImageControllerListener(SimpleDraweeView draweeView, int maxWidth, int maxHeight) {
        this.draweeView = draweeView;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    /**
     * Passes zero limits, so onFinalImageSet falls back to the display size.
     */
    public MyImageControllerListener(SimpleDraweeView draweeView) {
        this(draweeView,0,0);
    }

    @Override
    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
        if (imageInfo == null || draweeView == null) {
            return;
        }
        ViewGroup.LayoutParams viewParams = draweeView.getLayoutParams();
        //设置图片的宽高度 重新设置大小(计算显示的宽高)
        int realWidth = imageInfo.getWidth();
        int realHeight = imageInfo.getHeight();
        int maxWidth,maxHeight;
        // Both limits must be positive; a single positive value is ignored and the display size is
        // used.
        if(mMaxWidth>0&&mMaxHeight>0){
            maxWidth = mMaxWidth;
            maxHeight = mMaxHeight;
        }else{
            maxWidth = DensityUtil.getDisplayWidth(draweeView.getContext());
            maxHeight = DensityUtil.getDisplayHeight(draweeView.getContext());
        }
        if(maxHeight > 1280){
            maxHeight = 1280; //高度设置最大为1280
        }

        // Example: a 2000x1000 image with maxWidth 1080 gets width 1080 and height 1000/2000*1080
        // = 540; square and portrait images take the else branch, so 800x1600 with maxHeight 1280
        // becomes 640x1280.
        if(realWidth > realHeight){
            viewParams.width = realWidth > maxWidth?maxWidth:realWidth; //设置最大宽度
            viewParams.height = (int)((float)imageInfo.getHeight() / imageInfo.getWidth() * viewParams.width);
        }else{
            viewParams.height = realHeight>maxHeight?maxHeight:realHeight; //设置最大高度
            viewParams.width = (int)((float)imageInfo.getWidth() / imageInfo.getHeight() * viewParams.height);
        }

        draweeView.requestLayout();
    }
}
