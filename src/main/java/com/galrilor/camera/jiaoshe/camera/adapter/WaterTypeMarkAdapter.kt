/*
 * Shows watermark type tiles, using item.url as the tile's background drawable resource and
 * item.title as its label.
 */
package com.galrilor.camera.jiaoshe.camera.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilor.camera.jiaoshe.camera.R
import com.galrilor.camera.jiaoshe.camera.bean.MarkMode

class WaterTypeMarkAdapter : BaseQuickAdapter<MarkMode, BaseViewHolder>(R.layout.item_water_mark) {
    override fun convert(baseViewHolder: BaseViewHolder, item: MarkMode) {
        // setBackgroundResource takes a resource id, so url must hold a drawable id rather than a
        // web address.
        baseViewHolder.setBackgroundResource(R.id.camera_iv_sy,item.url)
        baseViewHolder.setText(R.id.camera_tv_name,item.title)
    }

}
