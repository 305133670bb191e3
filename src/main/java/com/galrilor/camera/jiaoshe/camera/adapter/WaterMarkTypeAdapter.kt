/*
 * Draws watermark category tabs. The selected item is shown dark, bold and larger, with its
 * underline visible, and the others are grey, normal and smaller, with the line hidden.
 */
package com.galrilor.camera.jiaoshe.camera.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilor.camera.jiaoshe.camera.R
import com.galrilor.camera.jiaoshe.camera.bean.WaterMarkTypeBean

class WaterMarkTypeAdapter : BaseQuickAdapter<WaterMarkTypeBean, BaseViewHolder>(R.layout.item_water_mark_type) {
    override fun convert(helper: BaseViewHolder, item: WaterMarkTypeBean) {
      // Both branches set the same five properties, so a recycled row never keeps the styling of a
      // previously selected item.
      if (item.isSelect){
          helper.setText(R.id.camera_tv_name,item.title)
          helper.setTextColor(R.id.camera_tv_name,Color.parseColor("#333333"))
          helper.getView<TextView>(R.id.camera_tv_name).setTypeface(null, Typeface.BOLD)
          // TextView.setTextSize(float) uses sp units, so selected tabs are 16sp and the others
          // 14sp.
          helper.getView<TextView>(R.id.camera_tv_name).setTextSize(16f)
          helper.setVisible(R.id.camera_view_line,true)
      }else{
          helper.setText(R.id.camera_tv_name,item.title)
          helper.setTextColor(R.id.camera_tv_name,Color.parseColor("#999999"))
          helper.getView<TextView>(R.id.camera_tv_name).setTypeface(null, Typeface.NORMAL)
          helper.getView<TextView>(R.id.camera_tv_name).setTextSize(14f)
          helper.setVisible(R.id.camera_view_line,false)

      }
    }

}
