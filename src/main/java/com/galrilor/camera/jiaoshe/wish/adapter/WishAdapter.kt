/*
 * Binds each WriteWishBean to a row: its content, its tags in a wrapping flex layout through a
 * nested TagAdapter of type 2 (no delete icons), and its time prefixed with "写于".
 */
package com.galrilor.camera.jiaoshe.wish.adapter

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.galrilor.camera.jiaoshe.wish.R
import com.galrilor.camera.jiaoshe.wish.bean.WriteWishBean

class WishAdapter(var mcontext: Context) : BaseQuickAdapter<WriteWishBean, BaseViewHolder>(
    R.layout.item_wish
) {
    /**
     * Holds only the adapter of the row bound most recently, because each convert call replaces
     * it.
     */
    private var tagAdapter: TagAdapter? = null
    override fun convert(holder: BaseViewHolder, item: WriteWishBean) {

        //适配器
        holder.setText(R.id.wish_tv_content,item.content)

        holder.getView<RecyclerView>(R.id.wish_rv_tag).layoutManager =
                FlexboxLayoutManager(context)

        tagAdapter = TagAdapter(context,2)
        holder.getView<RecyclerView>(R.id.wish_rv_tag).adapter = tagAdapter
        tagAdapter?.setNewInstance(item.tags)

        holder.setText(R.id.wish_tv_time,"写于${item.time}")
    }
}
