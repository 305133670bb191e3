/*
 * Draws a list of tag strings as chips. The value "add" is a placeholder drawn as an add button
 * labelled "标签" rather than as a tag. For real tags, type 1 gives a white chip with a visible
 * delete icon, and any other type gives a tinted chip without one. The chip and the delete icon
 * are registered as child click views, so the host can tell a tap on a tag from a tap on its
 * delete icon.
 */
package com.galrilor.camera.jiaoshe.wish.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilor.camera.jiaoshe.wish.R

class TagAdapter(var mcontext: Context,var type :Int) : BaseQuickAdapter<String, BaseViewHolder>(
        R.layout.item_wish_tag) {
    init {
        // Child click ids must be registered before binding, so they are added in init.
        addChildClickViewIds(R.id.wish_ll_tag)
        addChildClickViewIds(R.id.wish_iv_delete)
    }
    override fun convert(holder: BaseViewHolder, item: String) {
        //适配器
        if (item == "add") {
            holder.setVisible(R.id.wish_iv_add, true)
            holder.setText(R.id.wish_tv_tag,"标签")
            // INVISIBLE rather than GONE keeps the icon's space, so every chip keeps the same
            // size.
            holder.getView<ImageView>(R.id.wish_iv_delete).visibility = View.INVISIBLE
        } else {
            holder.setGone(R.id.wish_iv_add, true)
            holder.setText(R.id.wish_tv_tag,item)
            if (type == 1){
                holder.setBackgroundResource(R.id.wish_ll_tag,R.drawable.shape_ffffff_15)
                holder.setTextColor(R.id.wish_tv_tag,context.getColor(R.color.colorAccent))
                holder.getView<ImageView>(R.id.wish_iv_delete).visibility = View.VISIBLE
            }else{
                holder.setBackgroundResource(R.id.wish_ll_tag,R.drawable.shape_fff3e5_16)
                holder.setTextColor(R.id.wish_tv_tag,context.getColor(R.color.colorAccent))
                holder.getView<ImageView>(R.id.wish_iv_delete).visibility = View.INVISIBLE
            }
        }
    }
}
