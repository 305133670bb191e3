/*
 * The wish tab screen. One button opens the wish list, and the other opens the write-wish screen
 * with an empty WriteWishBean. Each launch runs inside the callback of loadInter or loadFull, so
 * it waits until that helper calls back. onResume rereads the size of WishUtils.wishList, so the
 * count is up to date when the user comes back from either screen.
 */
package com.galrilor.camera.jiaoshe.wish

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.galrilor.camera.jiaoshe.ext.loadFull
import com.galrilor.camera.jiaoshe.ext.loadInter
import com.galrilor.camera.jiaoshe.ui.base.BaseFragment
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView
import com.galrilor.camera.jiaoshe.wish.bean.WriteWishBean
import com.galrilor.camera.jiaoshe.wish.utils.WishUtils
import org.jetbrains.anko.startActivity

class WishFragment : BaseFragment() {
    override fun setLayoutResId() = R.layout.fragment_wish2

    override fun initView() {
        // Pads the top layout by the status bar, so it does not sit under it.
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.wish_rl_cloud_top))
        // RxUtils.doubleClick wraps the click handler, and the launch happens inside the loadInter
        // callback.
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.wish_tv_xyc), object : RxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadInter {
                    requireActivity().startActivity<WishListActivity>()
                }
            }
        })
        RxUtils.doubleClick(requireView().findViewById<RoundTextView>(R.id.wish_tv_xy), object : RxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadFull {
                    // A new WriteWishBean is passed, so the write screen opens with no wish data
                    // filled in.
                    WriteWishActivity.actionStart(requireActivity(), WriteWishBean())
                }
            }
        })
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        // findViewById results are platform types, so the safe call skips the update if the count
        // view is not found.
        requireView().findViewById<TextView>(R.id.wish_tv_number)?.apply {
            text = WishUtils.wishList.size.toString()
        }
    }

    /**
     * Gives BaseFragment the frame layout that it uses as the ad container.
     */
    override fun getAdGroupView(): ViewGroup? = requireView().findViewById<FrameLayout>(R.id.wish_fl_irsfjdfs)

    override fun darkMode(): Boolean {
        return false
    }
}
