/*
 * Shows brush colour swatches, each TextColorBean's colorStr tinting a card and isSelect showing
 * or hiding the tick.
 */
package com.galrilor.camera.jiaoshe.camera.adapter

import android.content.Context
import android.graphics.Color

import androidx.cardview.widget.CardView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilor.camera.jiaoshe.camera.R
import com.galrilor.camera.jiaoshe.camera.bean.TextColorBean

class DrawPaintSelectAdapter() : BaseQuickAdapter<TextColorBean, BaseViewHolder>(R.layout.qt_item_drawpaint_select) {
    override fun convert(baseViewHolder: BaseViewHolder, item: TextColorBean) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a
        // missing leading '#'.
        baseViewHolder.getView<CardView>(R.id.camera_card_view).setCardBackgroundColor(Color.parseColor(item.colorStr))
        // isSelect is nullable and the !! throws if it is null.
        baseViewHolder.setVisible(R.id.camera_iv_select, item.isSelect!!)
    }

    /**
     * Multiplies dp by screen density and adds 0.5 so a caller's Int cast rounds; 10 dp at density
     * 2.0 gives 20.5, which truncates to 20.
     */
    fun dip2px(context: Context, dpValue: Int): Float {
        val scale = context.getResources().getDisplayMetrics().density
        return scale * dpValue + 0.5f
    }
}
