/*
 * Shows watermark thumbnails by mapping MarkMode.type values 1 to 15 onto the matching watermark_1
 * to watermark_15 images. It uses the same item layout as EditWatermarkAdapter but only sets the
 * image, never the label.
 */
package com.galrilor.camera.jiaoshe.camera.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilor.camera.jiaoshe.camera.R
import com.galrilor.camera.jiaoshe.camera.bean.MarkMode

class WatermarkAdapter : BaseQuickAdapter<MarkMode, BaseViewHolder>(R.layout.item_edit_watermark) {
    override fun convert(helper: BaseViewHolder, item: MarkMode) {
        // The checks are independent, but each compares against the same single value, so at most
        // one branch runs. For example, type 9 sets only watermark_9. A type outside 1 to 15 sets
        // no image, so a recycled view keeps whatever image it showed before.
        if (item.type==1) {
            helper.setImageResource(R.id.camera_iv_edit_watermark, R.mipmap.watermark_1)
        }
        if (item.type==2) {
            helper.setImageResource(R.id.camera_iv_edit_watermark, R.mipmap.watermark_2)
        }
        if (item.type==3) {
            helper.setImageResource(R.id.camera_iv_edit_watermark, R.mipmap.watermark_3)
        }
        if (item.type==4) {
            helper.setImageResource(R.id.camera_iv_edit_watermark, R.mipmap.watermark_4)
        }
        if (item.type==5) {
            helper.setImageResource(R.id.camera_iv_edit_watermark, R.mipmap.watermark_5)
        }
        if (item.type==6) {
            helper.setImageResource(R.id.camera_iv_edit_watermark, R.mipmap.watermark_6)
        }
        if (item.type==7) {
            helper.setImageResource(R.id.camera_iv_edit_watermark, R.mipmap.watermark_7)
        }
        if (item.type==8) {
            helper.setImageResource(R.id.camera_iv_edit_watermark, R.mipmap.watermark_8)
        }
        if (item.type==9) {
            helper.setImageResource(R.id.camera_iv_edit_watermark, R.mipmap.watermark_9)
        }
        // The numbering stays one-to-one above 9 as well: type 10 maps to watermark_10, not to a
        // reused lower image.
        if (item.type==10) {
            helper.setImageResource(R.id.camera_iv_edit_watermark, R.mipmap.watermark_10)
        }
        if (item.type==11) {
            helper.setImageResource(R.id.camera_iv_edit_watermark, R.mipmap.watermark_11)
        }
        if (item.type==12) {
            helper.setImageResource(R.id.camera_iv_edit_watermark, R.mipmap.watermark_12)
        }
        if (item.type==13) {
            helper.setImageResource(R.id.camera_iv_edit_watermark, R.mipmap.watermark_13)
        }
        if (item.type==14) {
            helper.setImageResource(R.id.camera_iv_edit_watermark, R.mipmap.watermark_14)
        }
        // Type 15 is the highest value handled. Supporting another type needs both a new branch
        // here and a matching mipmap resource.
        if (item.type==15) {
            helper.setImageResource(R.id.camera_iv_edit_watermark, R.mipmap.watermark_15)
        }
    }

}
