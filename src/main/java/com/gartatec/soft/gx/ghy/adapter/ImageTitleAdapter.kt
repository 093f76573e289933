/*
 * Binds BannerModel items to banner pages. Each page inflates banner_image_title and loads the
 * item's cover into a SimpleDraweeView through Phoenix. The title is shown or hidden according to
 * the showTitle flag, which is fixed at construction.
 */
package com.gartatec.soft.gx.ghy.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.module.tab_main.BannerModel
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

/**
 * showTitle defaults to true, so callers passing only the list get titles on every page.
 */
class ImageTitleAdapter(list: List<BannerModel>, private val showTitle: Boolean = true) :
    BannerAdapter<BannerModel, ImageTitleAdapter.ImageTitleHolder>(list) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageTitleHolder {
        val view = BannerUtils.getView(parent, R.layout.banner_image_title)
        return ImageTitleHolder(view)
    }

    override fun onBindView(holder: ImageTitleHolder, data: BannerModel, position: Int, size: Int) {
        if (showTitle) {
            holder.tvTitle.visibility = View.VISIBLE
            // Visibility is set back to VISIBLE explicitly, so a reused holder shows its title
            // again.
            holder.tvTitle.text = data.title
        } else {
            holder.tvTitle.visibility = View.GONE
        }
        // The cover loads regardless of showTitle.
        Phoenix.with(holder.sdv).load(data.cover)
    }

    class ImageTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The layout must provide views with ids image and title; both are looked up once per
         * holder, not on each bind.
         */
        var sdv: SimpleDraweeView = itemView.findViewById(R.id.image)
        var tvTitle: TextView = itemView.findViewById(R.id.title)
    }
}
