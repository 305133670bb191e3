/*
 * Binds a list of mark styles, where each MarkMode names one of fifteen view types with its own
 * layout. Every branch of convert highlights the item when its select flag is set and writes its
 * title. Types 1, 3, 7, 8 and 13, and any other type reaching the else branch, also fill a
 * location line from the value stored under location_city_aoiname, or a fixed placeholder text
 * when nothing is stored. Selection and location are read on each bind, so showing a change needs
 * a rebind of the affected rows.
 */
package com.galrilor.camera.jiaoshe.camera.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilor.camera.jiaoshe.camera.R
import com.galrilor.camera.jiaoshe.camera.bean.MarkMode
import com.galrilor.camera.jiaoshe.util.MmkvUtil

/**
 * The view type comes from each MarkMode as its multi-item entity type, not from its position in
 * the list.
 */
class CameraMark2Adapter(context: Context) :
    BaseMultiItemQuickAdapter<MarkMode, BaseViewHolder>() {

    private var intentType = 3


    /**
     * Type numbers 1 to 15 pair with the branches in convert, so a new type needs both a layout
     * here and a branch there to get its own binding.
     */
    init {
        addItemType(1, R.layout.qt_item_mark_mode2_1)
        addItemType(2, R.layout.qt_item_mark_mode2_2)
        addItemType(3, R.layout.qt_item_mark_mode2_3)
        addItemType(4, R.layout.qt_item_mark_mode2_4)
        addItemType(5, R.layout.qt_item_mark_mode2_5)
        addItemType(6, R.layout.qt_item_mark_mode2_6)
        addItemType(7, R.layout.qt_item_mark_mode2_7)
        addItemType(8, R.layout.qt_item_mark_mode2_8)
        addItemType(9, R.layout.qt_item_mark_mode2_9)
        addItemType(10, R.layout.qt_item_mark_mode2_10)
        addItemType(11, R.layout.qt_item_mark_mode2_11)
        addItemType(12, R.layout.qt_item_mark_mode2_12)
        addItemType(13, R.layout.qt_item_mark_mode2_13)
        addItemType(14, R.layout.qt_item_mark_mode2_14)
        addItemType(15, R.layout.qt_item_mark_mode2_15)
    }

    /**
     * Branches differ only in the layout they bind and in whether the location line is set; the
     * highlight and title steps repeat in each branch.
     */
    override fun convert(holder: BaseViewHolder, item: MarkMode) {
        when (holder.itemViewType) {
            1 -> {
                // Passing resource 0 removes the background, so a recycled row that showed a
                // selected item loses its highlight when it rebinds to an unselected one.
                holder.setBackgroundResource(
                    R.id.camera_ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.camera_tv_title, item.title)
                // The location is read from storage on every bind rather than cached, so a newly
                // stored value appears once the row is bound again.
                val location =
                    MmkvUtil.getString("location_city_aoiname")
                // A missing entry and an empty stored string both fall back to the fixed
                // placeholder text.
                if (location.isNullOrEmpty()) {
                    holder.setText(R.id.camera_tv_location, "我在这里")
                } else {
                    holder.setText(R.id.camera_tv_location, location)
                }
            }
            // Type 2's layout gets only the highlight and the title, with no location line.
            2 -> {
                holder.setBackgroundResource(
                    R.id.camera_ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.camera_tv_title, item.title)
            }
            // Type 3 fills the location line with the same fallback as type 1.
            3 -> {
                holder.setBackgroundResource(
                    R.id.camera_ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.camera_tv_title, item.title)
                val location =
                    MmkvUtil.getString("location_city_aoiname")
                if (location.isNullOrEmpty()) {
                    holder.setText(R.id.camera_tv_location, "我在这里")
                } else {
                    holder.setText(R.id.camera_tv_location, location)
                }
            }
            // Types 4, 5 and 6 bind the title and the highlight only.
            4 -> {
                holder.setBackgroundResource(
                    R.id.camera_ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.camera_tv_title, item.title)
            }
            5 -> {
                holder.setBackgroundResource(
                    R.id.camera_ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.camera_tv_title, item.title)
            }
            6 -> {
                holder.setBackgroundResource(
                    R.id.camera_ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.camera_tv_title, item.title)
            }
            // Types 7 and 8 both fill the location line, each reading storage on its own bind.
            7 -> {
                holder.setBackgroundResource(
                    R.id.camera_ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.camera_tv_title, item.title)
                val location =
                    MmkvUtil.getString("location_city_aoiname")
                if (location.isNullOrEmpty()) {
                    holder.setText(R.id.camera_tv_location, "我在这里")
                } else {
                    holder.setText(R.id.camera_tv_location, location)
                }
            }
            8 -> {
                holder.setBackgroundResource(
                    R.id.camera_ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.camera_tv_title, item.title)
                val location =
                    MmkvUtil.getString("location_city_aoiname")
                if (location.isNullOrEmpty()) {
                    holder.setText(R.id.camera_tv_location, "我在这里")
                } else {
                    holder.setText(R.id.camera_tv_location, location)
                }
            }
            // Types 9 through 12 bind the title and the highlight only.
            9 -> {
                holder.setBackgroundResource(
                    R.id.camera_ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.camera_tv_title, item.title)
            }
            10 -> {
                holder.setBackgroundResource(
                    R.id.camera_ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.camera_tv_title, item.title)
            }
            11 -> {
                holder.setBackgroundResource(
                    R.id.camera_ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.camera_tv_title, item.title)
            }
            12 -> {
                holder.setBackgroundResource(
                    R.id.camera_ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.camera_tv_title, item.title)
            }
            // Type 13 is the last registered type that sets a location line.
            13 -> {
                holder.setBackgroundResource(
                    R.id.camera_ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.camera_tv_title, item.title)
                val location =
                    MmkvUtil.getString("location_city_aoiname")
                if (location.isNullOrEmpty()) {
                    holder.setText(R.id.camera_tv_location, "我在这里")
                } else {
                    holder.setText(R.id.camera_tv_location, location)
                }
            }
            // Types 14 and 15 bind the title and the highlight only.
            14 -> {
                holder.setBackgroundResource(
                    R.id.camera_ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.camera_tv_title, item.title)
            }
            15 -> {
                holder.setBackgroundResource(
                    R.id.camera_ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.camera_tv_title, item.title)
            }
            else -> {
                // Any type number without its own branch is bound like type 1, with the highlight,
                // the title and the location line with its fallback.
                holder.setBackgroundResource(
                    R.id.camera_ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.camera_tv_title, item.title)
                val location =
                    MmkvUtil.getString("location_city_aoiname")
                if (location.isNullOrEmpty()) {
                    holder.setText(R.id.camera_tv_location, "我在这里")
                } else {
                    holder.setText(R.id.camera_tv_location, location)
                }
            }
        }
    }

}
