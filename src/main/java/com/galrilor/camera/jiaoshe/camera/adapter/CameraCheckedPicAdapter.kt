/*
 * Shows each string item as a center-cropped thumbnail and sends taps on the row's state icon to a
 * registered listener as a delete request that carries the row's position. When no listener is
 * set, taps are ignored.
 */
package com.galrilor.camera.jiaoshe.camera.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilor.camera.jiaoshe.camera.R
import com.galrilor.camera.jiaoshe.util.RxUtils

class CameraCheckedPicAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.qt_item_checked_picture) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val options = RequestOptions().centerCrop().placeholder(R.mipmap.glide_error_img)
            .error(R.mipmap.glide_error_img)
        Glide.with(context).load(item)
            .apply(options)
            .into(holder.getView<ImageView>(R.id.camera_item_checked_picture_pic))

        RxUtils.doubleClick(holder.getView(R.id.camera_iv_choose_state), object : RxUtils.OnEvent {
            override fun onEventClick() {
                listener?.let {
                    // The position is taken when the tap happens, not when the row was bound, so
                    // it follows any moves made since binding.
                    listener?.delete(holder.adapterPosition)
                }
            }
        })
    }

    private var listener: OnDeleteButtonListener? = null

    /**
     * Passing null detaches the listener.
     */
    fun setOnDeleteButtonListener(listener: OnDeleteButtonListener?) {
        this.listener = listener
    }

    interface OnDeleteButtonListener {
        fun delete(position: Int)
    }
}
