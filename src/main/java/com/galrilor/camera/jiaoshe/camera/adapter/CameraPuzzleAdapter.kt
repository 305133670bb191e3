/*
 * Shows each string item as a center-cropped picture, using one fixed image both while loading and
 * when the load fails.
 */
package com.galrilor.camera.jiaoshe.camera.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilor.camera.jiaoshe.camera.R

class CameraPuzzleAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.qt_item_puzzle_picture) {

    override fun convert(holder: BaseViewHolder, item: String) {
        // Rebinding a recycled view starts a new Glide load into it, which replaces the load left
        // from the earlier item.
        Glide.with(context).load(item)
            .apply(
                RequestOptions().centerCrop().placeholder(R.mipmap.glide_error_img)
                    .error(R.mipmap.glide_error_img)
            )
            .into(holder.getView<ImageView>(R.id.camera_item_puzzle_pic))
    }
}
