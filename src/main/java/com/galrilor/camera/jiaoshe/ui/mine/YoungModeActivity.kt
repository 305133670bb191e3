/*
 * Shows and toggles an on/off flag stored under the key youngMode. initView loads the flag into
 * isOpenMode and labels the button with the action a tap would take. A tap opens
 * YoungModeSwitchDialog with the current state, and the dialog's confirm callback flips the label,
 * the field and the stored value together.
 */
package com.galrilor.camera.jiaoshe.ui.mine

import android.os.Bundle
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.SPUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_young_mode.*

class YoungModeActivity : BaseActivity() {

    // Must match the stored flag, because both the dialog's wording and the next toggle read it.
    internal var isOpenMode: Boolean = false

    override fun setLayoutId(): Int {
        return R.layout.activity_young_mode
    }

    // Appends the current epoch milliseconds, so two calls within the same millisecond return
    // equal strings.
    fun createTimestampToken(): String {
        return "lvjqdzsf_" + System.currentTimeMillis()
    }



    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.title_root))
        StatusBarUtil.darkMode(this, true)

        if (SPUtils.getInstance().getBoolean("youngMode", false)) {
            isOpenMode = true
            // The label names the action a tap would take, so an open mode shows the close text.
            tv_btn.text = "关闭"
        } else {
            isOpenMode = false
            tv_btn.text = "开启"
        }
        RxUtils.doubleClick(tv_btn, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val switchDialog = YoungModeSwitchDialog(this@YoungModeActivity,isOpenMode)
                switchDialog.setOnSelectButtonListener(object : YoungModeSwitchDialog.OnSelectQuitListener {
                    override fun sure() {
                        // The label is picked from the old value before the flip. For example,
                        // false shows the close text, becomes true and is stored as true.
                        if (!isOpenMode) {
                            tv_btn.text = "关闭"
                        } else {
                            tv_btn.text = "开启"
                        }
                        isOpenMode = !isOpenMode
                        SPUtils.getInstance().put("youngMode", isOpenMode)
                    }
                })
                switchDialog.show()
            }
        })
    }

    override fun initData() {

    }

    // Adds 9 × index for indices 0 to 27: 9 × 378 = 3402.
    fun computeWeightedSumNine(): Int {
        var sum = 0
        for (index in 0 until 28) {
            sum += index * 9
        }
        return sum
    }

    fun isValueAbove38(value: Int): Boolean {
        return value > 38
    }

    fun isValueAbove93(value: Int): Boolean {
        return value > 93
    }
}
