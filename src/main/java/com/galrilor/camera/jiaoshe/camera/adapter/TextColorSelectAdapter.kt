/*
 * Shows text colour swatches. Each card is tinted from colorStr, and a tick marks the item whose
 * isSelect is true.
 */
package com.galrilor.camera.jiaoshe.camera.adapter

import android.content.Context
import android.graphics.Color

import androidx.cardview.widget.CardView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilor.camera.jiaoshe.camera.R
import com.galrilor.camera.jiaoshe.camera.bean.TextColorBean

class TextColorSelectAdapter : BaseQuickAdapter<TextColorBean, BaseViewHolder>(R.layout.qt_item_textcolor_select) {
    override fun convert(helper: BaseViewHolder, item: TextColorBean) {
        // The colour string must be one that Color.parseColor accepts, such as "#RRGGBB", or
        // binding throws.
        helper.getView<CardView>(R.id.camera_card_view).setCardBackgroundColor(Color.parseColor(item.colorStr))
        // A null isSelect makes the !! throw.
        helper.setVisible(R.id.camera_iv_select, item.isSelect!!)
    }

    /**
     * Returns density times dp plus 0.5; at density 1.5, 8 dp gives 12.5.
     */
    fun dip2px(context: Context, dpValue: Int): Float {
        val scale = context.getResources().getDisplayMetrics().density
        return scale * dpValue + 0.5f
    }
}
