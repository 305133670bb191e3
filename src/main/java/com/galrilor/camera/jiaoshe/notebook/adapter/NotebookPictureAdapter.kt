/*
 * Binds NotebookPictureBean items to item_notebook_picture cells, each showing its picture and a
 * checked or unchecked box. Which cells are checked comes from a position map. Callers fill it
 * through setChooseOnePicture and empty it through deleteAllChoosePicture. The adapter never
 * changes the map on its own and never redraws after a change, so callers must notify it.
 */
package com.galrilor.camera.jiaoshe.notebook.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilor.camera.jiaoshe.notebook.R
import com.galrilor.camera.jiaoshe.notebook.bean.NotebookPictureBean

class NotebookPictureAdapter : BaseQuickAdapter<NotebookPictureBean, BaseViewHolder>(R.layout.item_notebook_picture) {
    // 记录选中的图片位置
    private val chooseOnePicture: MutableMap<Int, Boolean> = LinkedHashMap()

    override fun convert(holder: BaseViewHolder, item: NotebookPictureBean) {
        // The box icon is also set on every path below, so a recycled holder never keeps a stale
        // check.
        holder.setImageResource(R.id.notebook_iv_notebook_picture, item.iconId)

        // 设置选中图片
        if (chooseOnePicture.isEmpty()) {
            holder.setImageResource(
                R.id.notebook_iv_notebook_picture_state,
                R.mipmap.icon_notebook_check_box_no
            )
        } else {
            // Each pass tests the holder's own position rather than entry, so the outcome matches
            // a single lookup. With {3=true}, cell 3 gets icon_notebook_check_box and every other
            // cell gets icon_notebook_check_box_no. A key mapped to false also shows unchecked.
            for (entry in chooseOnePicture) {
                if (chooseOnePicture.containsKey(holder.adapterPosition)) {
                    if (chooseOnePicture[holder.adapterPosition]!!) {
                        holder.setImageResource(
                            R.id.notebook_iv_notebook_picture_state,
                            R.mipmap.icon_notebook_check_box
                        )
                    } else {
                        holder.setImageResource(
                            R.id.notebook_iv_notebook_picture_state,
                            R.mipmap.icon_notebook_check_box_no
                        )
                    }
                } else {
                    holder.setImageResource(
                        R.id.notebook_iv_notebook_picture_state,
                        R.mipmap.icon_notebook_check_box_no
                    )
                }
            }
        }
    }

    /**
     * Overwrites any earlier value for that position without redrawing. The dialog's click handler
     * calls notify afterwards.
     */
    fun setChooseOnePicture(key: Int, value: Boolean) {
        chooseOnePicture[key] = value
    }

    /**
     * 清除所有已选图片
     */
    fun deleteAllChoosePicture(): Unit {
        // Clears the map without redrawing, so each cell keeps its old box until the adapter is
        // notified.
        chooseOnePicture.clear()
    }
}
