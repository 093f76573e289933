/*
 * Image engine for the picture selector, backed by Glide, with one lazily created instance serving
 * every load. Grid and album-folder thumbnails are decoded at a fixed size and center-cropped.
 * Previews load the full image into the plain ImageView and report when loading starts and ends
 * through the selector's callback.
 */
package com.gartatec.soft.gx.ghy.common

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * 图片选择器的 Glide 加载引擎
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        /**
         * by lazy builds the engine on first use and is synchronized by default, so concurrent
         * first calls still get one instance.
         */
        private val instance by lazy { GlideEngine() }

        fun createGlideEngine(): GlideEngine = instance
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * Preview of a network image: shown in the plain ImageView (the long-image view stays hidden),
     * with the loading callback around the request.
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        longImageView?.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        // Subclassing the target ties the callback to the request: onLoadStarted shows the loader,
        // and both failure and success hide it, so a failed load doesn't leave the loader
        // spinning.
        Glide.with(context).load(url).into(object : DrawableImageViewTarget(imageView) {
            override fun onLoadStarted(placeholder: Drawable?) {
                super.onLoadStarted(placeholder)
                callback?.onShowLoading()
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                callback?.onHideLoading()
            }

            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                super.onResourceReady(resource, transition)
                callback?.onHideLoading()
            }
        })
    }

    // 相册目录封面
    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // override(180, 180) decodes at that size rather than the source size, which keeps folder
        // covers small in memory.
        Glide.with(context).load(url).override(180, 180).centerCrop().into(imageView)
    }

    // 图片列表
    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }
}
