/*
 * Shows album photos in a grid, loading each item's path into the picture view with Glide and
 * drawing a checked or unchecked box from isChoose. Selection changes work by changing isChoose in
 * the adapter's own data list and then telling RecyclerView to redraw. Taps on the check box
 * arrive through the adapter's child-click listener, so the caller picks updateItems,
 * updateSingleItems or updateAllItems.
 */
package com.galrilor.camera.jiaoshe.camera.adapter

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilor.camera.jiaoshe.camera.R
import com.galrilor.camera.jiaoshe.camera.bean.PhotoAlbumBean

class ChoosePictureAdapter(mcontext: Context) : BaseQuickAdapter<PhotoAlbumBean, BaseViewHolder>(R.layout.item_photo_album) {
    var mcontext: Context

    init {
        this.mcontext = mcontext
        // Registering this id lets taps on the check box reach the child-click listener instead of
        // the item click.
        addChildClickViewIds(R.id.camera_iv_choose_state)
    }

    override fun convert(baseViewHolder: BaseViewHolder, item: PhotoAlbumBean) {
        val mImageView = baseViewHolder.getView(R.id.camera_iv_choose_pic) as ImageView
        Glide.with(mcontext).load(item.path).into(mImageView)
        if (item.isChoose) {
            baseViewHolder.setImageResource(R.id.camera_iv_choose_state, R.mipmap.check_box_yes)
        } else {
            baseViewHolder.setImageResource(R.id.camera_iv_choose_state, R.mipmap.check_box_no)
        }
    }

    /**
     * Multi-select toggle that redraws only this row; a position outside data throws.
     */
    fun updateItems(position: Int) {
        data[position].isChoose  = (!data[position].isChoose)
        notifyItemChanged(position)
    }

    /**
     * Single-select: after every flag is cleared, the toggle always ends true, so tapping an
     * already chosen item leaves it chosen.
     */
    fun updateSingleItems(position: Int) {
        for (i in 0 until data.size) {
            data[i].isChoose = false
        }
        data[position].isChoose  = (!data[position].isChoose)
        notifyDataSetChanged()
    }
    /**
     * Select-all or clear-all; the whole list is redrawn because every row may change.
     */
    fun updateAllItems(isChoose:Boolean) {
        for (i in 0 until data.size) {
            data[i].isChoose =  isChoose
        }
        notifyDataSetChanged()
    }

}
