/*
 * Runs a paper-ball bin screen whose state lives in two places: the persisted integer
 * "dustbinCount" read and written through MmkvUtil, and the list returned by
 * DustbinUtils.getDustbinList(), shown in a flexbox RecyclerView. initView wires three entry
 * points: tapping a list item, the add button and the center button. Each of them opens a dialog
 * whose callbacks end in setData. setData reloads the list and then sets which controls, tip text
 * and up to nine images are visible from the current count. setData and initView use requireView,
 * so they must only run while the fragment's view exists.
 */
package com.galrilor.camera.jiaoshe.dustbin

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import com.galrilor.camera.jiaoshe.R
import com.galrilor.camera.jiaoshe.dustbin.adapter.DustbinAdapter
import com.galrilor.camera.jiaoshe.dustbin.dialog.AddDustbinDialog
import com.galrilor.camera.jiaoshe.dustbin.dialog.ClearDustbinDialog
import com.galrilor.camera.jiaoshe.dustbin.dialog.ClearDustbinSuccessDialog
import com.galrilor.camera.jiaoshe.dustbin.dialog.DustbinDetailDialog
import com.galrilor.camera.jiaoshe.dustbin.utils.DustbinUtils
import com.galrilor.camera.jiaoshe.ext.loadInter
import com.galrilor.camera.jiaoshe.ui.base.BaseFragment
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.util.ToastUtils

/**
 * Screen fragment on BaseFragment, using the activity_dustbin layout, with no ad container and
 * dark mode reported as false.
 */
class DustbinFragment : BaseFragment() {

    /**
     * Created in initView; until then it is null, and the safe calls on it turn list loading into
     * a no-op.
     */
    private var dustbinAdapter: DustbinAdapter? = null


    /**
     * Layout resource id handed to BaseFragment; every findViewById in this class looks up ids
     * from this layout.
     */
    override fun setLayoutResId() = R.layout.activity_dustbin

    /**
     * Left empty: all setup, including the first data load, happens in initView.
     */
    override fun initData() {

    }

    /**
     * Builds the list, hooks up the buttons and performs the first setData; requireView throws if
     * this runs before the view is created.
     */
    override fun initView() {
        // Pads the top bar through StatusBarUtil so it does not sit under the status bar.
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById(R.id.dustbin_rl_top))
        // FlexboxLayoutManager wraps items into rows instead of a single vertical column.
        requireView().findViewById<RecyclerView>(R.id.dustbin_rv_dustbin).layoutManager = FlexboxLayoutManager(requireActivity())
        dustbinAdapter = DustbinAdapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.dustbin_rv_dustbin).adapter = dustbinAdapter
        // getItem(position) uses !! because the adapter was assigned two lines above; sure and
        // cancel both call setData, so the screen is refreshed however the detail dialog is
        // closed.
        dustbinAdapter?.setOnItemClickListener { _, _, position ->
            val dustbinDetailDialog = DustbinDetailDialog(requireActivity(), dustbinAdapter!!.getItem(position))
            dustbinDetailDialog.setOnSure(object : DustbinDetailDialog.OnClickListener {
                override fun sure() {
                    setData()
                }

                override fun cancel() {
                    setData()
                }
            })
            dustbinDetailDialog.show()
        }
        // Runs after the adapter is attached so showDustbinList fills it; earlier, the safe call
        // would skip the list load.
        setData()
        // The add button's handler is registered through RxUtils.doubleClick, and the dialog is
        // only built inside the block passed to loadInter on the activity.
        RxUtils.doubleClick(requireView().findViewById(R.id.dustbin_iv_add), object : RxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadInter {
                    val addDustbinDialog = AddDustbinDialog(requireActivity())
                    addDustbinDialog.setOnSure(object : AddDustbinDialog.OnClickListener {
                        override fun sure() {
                            // Cap check before incrementing: at 999 the check passes and the count
                            // becomes 1000; at 1000 it fails and only the toast is shown, so the
                            // stored count never goes past 1000 through this path.
                            if (MmkvUtil.getInt("dustbinCount", 0) < 1000) {
                                // Only the stored count changes here; DustbinUtils is not called,
                                // so the list refresh in setData depends on whatever
                                // getDustbinList returns.
                                MmkvUtil.setInt("dustbinCount", MmkvUtil.getInt("dustbinCount", 0) + 1)
                                setData()
                            } else {
                                // Shown instead of incrementing when the 1000 cap has been
                                // reached.
                                ToastUtils.showShort("最多支持丢入1000个纸团")
                            }
                        }
                    })
                    addDustbinDialog.show()
                }
            }
        })
        // The center button does nothing at all when the count is 0 or less; no dialog and no
        // loadInter call happen then.
        RxUtils.doubleClick(requireView().findViewById(R.id.dustbin_iv_center), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (MmkvUtil.getInt("dustbinCount", 0) > 0) {
                    requireActivity().loadInter {
                        val clearDustbinDialog = ClearDustbinDialog(requireActivity())
                        clearDustbinDialog.setOnSelectButtonListener(object : ClearDustbinDialog.OnSelectQuitListener {
                            override fun sure() {
                                // The count is zeroed and the bin cleared before setData, so
                                // setData reads 0 and takes the hiding branch; the success dialog
                                // is shown only after the screen has been refreshed.
                                MmkvUtil.setInt("dustbinCount", 0)
                                DustbinUtils.clearDustbin()
                                setData()
                                ClearDustbinSuccessDialog(requireActivity()).show()
                            }

                        })
                        clearDustbinDialog.show()
                    }
                }
            }
        })
    }

    /**
     * Public refresh used by every dialog callback; it reloads the list first and then reads
     * "dustbinCount" again for each decision, so it always reflects the value just stored.
     */
    fun setData() {
        showDustbinList()
        // Positive count: shows the clear text and icon and the list, and hides the add tip.
        if (MmkvUtil.getInt("dustbinCount", 0) > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.dustbin_tv_clear).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.dustbin_iv_clear).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.dustbin_tv_add_tip).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.dustbin_rv_dustbin).visibility = View.VISIBLE
            // Shows images 1 through n for counts 1 to 9, so a count of 4 makes img1 to img4
            // visible. Any other count reaching here is 10 or more and shows all nine. These
            // branches only set VISIBLE and never hide higher images; only the zero branch below
            // sets them to GONE.
            when (MmkvUtil.getInt("dustbinCount", 0)) {
                1 -> {
                    requireView().findViewById<ImageView>(R.id.dustbin_img1).visibility = View.VISIBLE
                }
                2 -> {
                    requireView().findViewById<ImageView>(R.id.dustbin_img1).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img2).visibility = View.VISIBLE
                }
                3 -> {
                    requireView().findViewById<ImageView>(R.id.dustbin_img1).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img2).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img3).visibility = View.VISIBLE
                }
                4 -> {
                    requireView().findViewById<ImageView>(R.id.dustbin_img1).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img2).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img3).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img4).visibility = View.VISIBLE
                }
                5 -> {
                    requireView().findViewById<ImageView>(R.id.dustbin_img1).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img2).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img3).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img4).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img5).visibility = View.VISIBLE
                }
                6 -> {
                    requireView().findViewById<ImageView>(R.id.dustbin_img1).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img2).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img3).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img4).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img5).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img6).visibility = View.VISIBLE
                }
                7 -> {
                    requireView().findViewById<ImageView>(R.id.dustbin_img1).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img2).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img3).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img4).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img5).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img6).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img7).visibility = View.VISIBLE
                }
                8 -> {
                    requireView().findViewById<ImageView>(R.id.dustbin_img1).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img2).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img3).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img4).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img5).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img6).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img7).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img8).visibility = View.VISIBLE
                }
                9 -> {
                    requireView().findViewById<ImageView>(R.id.dustbin_img1).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img2).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img3).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img4).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img5).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img6).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img7).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img8).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img9).visibility = View.VISIBLE
                }
                else -> {
                    requireView().findViewById<ImageView>(R.id.dustbin_img1).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img2).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img3).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img4).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img5).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img6).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img7).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img8).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.dustbin_img9).visibility = View.VISIBLE
                }
            }
        } else {
            // Count 0 or negative: hides the clear controls, the list and all nine images, and
            // shows the add tip as the empty state.
            requireView().findViewById<AppCompatTextView>(R.id.dustbin_tv_clear).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.dustbin_iv_clear).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.dustbin_tv_add_tip).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.dustbin_rv_dustbin).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.dustbin_img1).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.dustbin_img2).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.dustbin_img3).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.dustbin_img4).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.dustbin_img5).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.dustbin_img6).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.dustbin_img7).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.dustbin_img8).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.dustbin_img9).visibility = View.GONE
        }
    }


    /**
     * Replaces the adapter's whole data set with DustbinUtils.getDustbinList(); nothing happens
     * while the adapter is still null.
     */
    private fun showDustbinList() {
        dustbinAdapter?.setNewInstance(DustbinUtils.getDustbinList())
    }

    /**
     * Returns null, so this screen supplies no ad container view.
     */
    override fun getAdGroupView(): ViewGroup? = null

    /**
     * Reports dark mode as off for this screen.
     */
    override fun darkMode(): Boolean = false

}
