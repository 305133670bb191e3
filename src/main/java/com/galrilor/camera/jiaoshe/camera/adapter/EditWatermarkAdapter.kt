/*
 * Shows watermark template tiles on the edit screen, choosing each tile's preview image and label
 * from MarkMode.type.
 */
package com.galrilor.camera.jiaoshe.camera.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilor.camera.jiaoshe.camera.R
import com.galrilor.camera.jiaoshe.camera.bean.MarkMode

class EditWatermarkAdapter : BaseQuickAdapter<MarkMode, BaseViewHolder>(R.layout.item_edit_watermark) {
    override fun convert(helper: BaseViewHolder, item: MarkMode) {
        // Only types 4, 7 and 6 are mapped. For any other type, nothing is set, so a recycled view
        // keeps the image and label from its previous binding.
        if (item.type==4) {
            helper.setImageResource(R.id.camera_iv_edit_watermark, R.mipmap.watermark_1_1)
            helper.setText(R.id.camera_tv_edit_watermark,"会议记录")
        }
        if (item.type==7) {
            helper.setImageResource(R.id.camera_iv_edit_watermark, R.mipmap.watermark_2_2)
            helper.setText(R.id.camera_tv_edit_watermark,"专属日历")
        }
        if (item.type==6) {
            helper.setImageResource(R.id.camera_iv_edit_watermark, R.mipmap.watermark_3_3)
            helper.setText(R.id.camera_tv_edit_watermark,"时间水印")
        }
    }

}
