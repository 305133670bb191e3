/*
 * Lists the stickers that can be picked, each item a drawable resource id shown in the sticker
 * image.
 */
package com.galrilor.camera.jiaoshe.camera.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilor.camera.jiaoshe.camera.R

class StickerSelectAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.qt_item_sticker_select) {
    override fun convert(helper: BaseViewHolder, item: Int) {

        helper.setImageResource(R.id.camera_iv_sticker, item)
    }

    /**
     * Converts dp to pixels as density times dp plus 0.5: 24 dp at density 3.0 gives 72.5, which
     * truncates to 72 when cast to Int.
     */
    fun dip2px(context: Context, dpValue: Int): Float {
        val scale = context.getResources().getDisplayMetrics().density
        return scale * dpValue + 0.5f
    }
}
