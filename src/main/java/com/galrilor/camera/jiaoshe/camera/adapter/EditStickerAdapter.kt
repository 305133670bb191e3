/*
 * Shows edit-screen stickers, where each list item is itself a drawable resource id put straight
 * into the image view.
 */
package com.galrilor.camera.jiaoshe.camera.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilor.camera.jiaoshe.camera.R

class EditStickerAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_edit_sticker) {
    override fun convert(helper: BaseViewHolder, item: Int) {

        helper.setImageResource(R.id.camera_iv_edit_sticker, item)
    }

}
