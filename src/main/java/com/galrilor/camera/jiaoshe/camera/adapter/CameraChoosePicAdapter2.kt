/*
 * Binds picture items in two view types. Type 1 loads the picture at item.url and shows a checked
 * or unchecked box from the item's own isChecked flag, and type 2 rows are collapsed to zero
 * height. Selection state lives on each ChoosePicBean, so changing it means updating the bean and
 * rebinding the row.
 */
package com.galrilor.camera.jiaoshe.camera.adapter

import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilor.camera.jiaoshe.camera.R
import com.galrilor.camera.jiaoshe.camera.bean.ChoosePicBean

class CameraChoosePicAdapter2(
    data: MutableList<ChoosePicBean>?,
    intentType: Int
) : BaseMultiItemQuickAdapter<ChoosePicBean, BaseViewHolder>(data) {

    private var intentType = 3

    init {
        addItemType(1, R.layout.qt_item_choose_picture)
        addItemType(2, R.layout.qt_choose_pic_a_wm)
        // Taps on the picture view reach the adapter's child-click listener.
        addChildClickViewIds(R.id.camera_item_choose_picture_pic)
        this.intentType = intentType
    }

    override fun convert(holder: BaseViewHolder, item: ChoosePicBean) {

        when (holder.itemViewType) {
            1 -> {
                val pic = holder.getView<ImageView>(R.id.camera_item_choose_picture_pic)
                val state = holder.getView<ImageView>(R.id.camera_item_choose_picture_state)
                Glide.with(context).load(item.url)
                    .apply(
                        RequestOptions().centerCrop().placeholder(R.mipmap.glide_error_img)
                            .error(R.mipmap.glide_error_img)
                    )
                    .into(pic)

                // Both branches set a background, so a recycled row never keeps the previous
                // item's box.
                if (item.isChecked) {
                    state.setBackgroundResource(R.mipmap.check_box_yes)
                } else {
                    state.setBackgroundResource(R.mipmap.check_box_no)
                }
            }
            2 -> {
                val frameLayout = holder.getView<FrameLayout>(R.id.camera_fl_a_container)
                val layoutParams = frameLayout.layoutParams
                // Zero height removes the container's space from the list.
                layoutParams.height = 0
                frameLayout.layoutParams = layoutParams
            }
        }

    }

}
