/*
 * Binds each NotebookBean to an item_notebook_api row in the same way NotebookAdapter does. The
 * row gets the picture, or the icon_notebook_one fallback, then the date, the time label, the
 * title and the content.
 */
package com.galrilor.camera.jiaoshe.notebook.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilor.camera.jiaoshe.notebook.R
import com.galrilor.camera.jiaoshe.notebook.bean.NotebookBean

class NotebookApiAdapter : BaseQuickAdapter<NotebookBean, BaseViewHolder>(R.layout.item_notebook_api) {
    override fun convert(holder: BaseViewHolder, item: NotebookBean) {
        // The !! is only reached once the safe call has shown iconId to be non-null.
        if (item.pictureBean?.iconId != null)
            holder.setImageResource(R.id.notebook_iv_notebook_image, item.pictureBean!!.iconId)
        else
            holder.setImageResource(R.id.notebook_iv_notebook_image, R.mipmap.icon_notebook_one)

        // Entries 1 and 2 are joined by a slash, so 3 and 7 show 3/7. A null time gives null/null
        // here, but entry 3's !! below throws for it.
        holder.setText(R.id.notebook_tv_notebook_date, "${item.time?.get(1)}/${item.time?.get(2)}")

        // Hours below 12 are labelled 上午: 11 shows 上午 and 12 shows 下午. Entries 4 and 5 print
        // unpadded, so 9 and 5 show as 9:5.
        val am_pm = if (item.time?.get(3)!! < 12) "上午" else "下午"
        // The text starts with two spaces. For entries 3, 4 and 5 of 9, 15 and 0, it reads "
        // 上午15:0".
        holder.setText(R.id.notebook_tv_notebook_day, "  ${am_pm}${item.time?.get(4)}:${item.time?.get(5)}")
        holder.setText(R.id.notebook_tv_notebook_title, item.title)
        holder.setText(R.id.notebook_tv_notebook_content, item.content)
    }
}
