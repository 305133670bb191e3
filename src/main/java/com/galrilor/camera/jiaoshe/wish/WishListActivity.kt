/*
 * Shows the saved wishes from WishUtils.wishList as a vertical list, or an empty-state view when
 * that list has no items. The list and its adapter are rebuilt in onResume, so coming back to this
 * screen shows the list's current contents. Tapping a row passes through loadInter, whose callback
 * opens WriteWishActivity with that row's bean.
 */
package com.galrilor.camera.jiaoshe.wish

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galrilor.camera.jiaoshe.ext.loadInter
import com.galrilor.camera.jiaoshe.ext.loadNative
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.wish.adapter.WishAdapter
import com.galrilor.camera.jiaoshe.wish.bean.WriteWishBean
import com.galrilor.camera.jiaoshe.wish.utils.WishUtils
import kotlinx.android.synthetic.main.activity_wish_list.*

class WishListActivity : BaseActivity() {

    private var wishAdapter: WishAdapter? = null

    override fun setLayoutId() = R.layout.activity_wish_list

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, wish_rl_write_top)
    }

    override fun initData() {
        loadNative(wish_fl_fsdjxf)
    }

    // A new layout manager and adapter are built on every resume, so the click listener below is
    // attached to the fresh adapter each time.
    override fun onResume() {
        super.onResume()
        wish_rv_wish.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        wishAdapter = WishAdapter(this)
        wish_rv_wish.adapter = wishAdapter
        // With zero wishes the RecyclerView is hidden and wish_ll_empty shown; the adapter stays
        // empty, so the click listener never fires.
        if (WishUtils.wishList.size > 0) {
            wish_rv_wish.visibility = View.VISIBLE
            wish_ll_empty.visibility = View.GONE
            wishAdapter?.setNewInstance(WishUtils.wishList)
        } else {
            wish_rv_wish.visibility = View.GONE
            wish_ll_empty.visibility = View.VISIBLE
        }

        wishAdapter?.setOnItemClickListener { adapter, _, i ->
            loadInter(this){
                // The cast holds because WishAdapter only holds WriteWishBean items.
                WriteWishActivity.actionStart(this, adapter.getItem(i) as WriteWishBean)
            }
        }




    }

}
