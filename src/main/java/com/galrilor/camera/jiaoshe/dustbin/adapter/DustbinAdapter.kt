/*
 * Binds each dustbin entry to an item_dustbin row, setting its text and showing the newest marker
 * on the first row only.
 */
package com.galrilor.camera.jiaoshe.dustbin.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilor.camera.jiaoshe.dustbin.R
import com.galrilor.camera.jiaoshe.dustbin.bean.DustbinBean

class DustbinAdapter(mcontext: Context) : BaseQuickAdapter<DustbinBean, BaseViewHolder>(R.layout.item_dustbin) {
    var mcontext: Context

    init {
        this.mcontext = mcontext
    }
    override fun convert(helper: BaseViewHolder, item: DustbinBean) {
        helper.setText(R.id.dustbin_tv_content,item.content)
        // Only position 0 shows the marker; setGone(id, false) keeps it visible and true hides it,
        // so a recycled row is reset on every bind.
        if (helper.adapterPosition == 0){
            helper.setGone(R.id.dustbin_iv_newest, false)
        }else{
            helper.setGone(R.id.dustbin_iv_newest, true)
        }
    }
}
