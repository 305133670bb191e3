/*
 * Shows a tip dialog whose container is filled through the Activity's loadNative extension, but
 * only when two BasisTaskImpl switches are both on. Otherwise the dialog closes itself straight
 * away during init. Every close goes through the overridden dismiss, which notifies the optional
 * DismissListener first.
 */
package com.galrilor.camera.jiaoshe.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.ImageView
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ext.BasisTaskImpl
import com.galrilor.camera.jiaoshe.ext.loadNative
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog
import com.galrilor.camera.jiaoshe.view.roundview.RoundFrameLayout

class FirstTipDialog(mcontext: Activity) : BaseDialog(mcontext, false) {

    override fun getContentViewId(): Int {
        return R.layout.dialog_first_tip
    }

    override fun init() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        // When either switch is off, dismiss runs inside init. The listener therefore hears this
        // close only if it was set before init runs.
        if(BasisTaskImpl.isTotalWOnoff()&&BasisTaskImpl.isInsideLOnoff()){
            (mcontext as Activity).loadNative(findViewById<RoundFrameLayout>(R.id.fl_container),1)
        }else{
            dismiss()
        }

    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }
    private var mListener: DismissListener? = null

    fun setDismissListener(listener: DismissListener) {
        this.mListener = listener
    }

    /**
     * The listener is notified before the dialog actually closes, on both the close-icon path and
     * the switch-off path. Because it is a single field, setting a new listener replaces the old
     * one.
     */
    override fun dismiss() {
        mListener?.onDismiss()
        super.dismiss()
    }

    fun noOp() {}
    fun idle() {}
    fun createTimestampTag(): String = "zna_${System.currentTimeMillis()}"
    fun sumSevenfoldIndices52(): Long = (0 until 52).sumOf { it.toLong() * 7 }
    fun createTimestampKey(): String = "qrefdr_${System.currentTimeMillis()}"
    interface DismissListener {
        fun onDismiss()
    }
    fun isValueAboveThreshold(value: Int): Boolean {
        return value > 52
    }
    fun sumSixfoldIndices52(): Int {
        var sum = 0
        for (i in 0 until 52) {
            sum += i * 6
        }
        return sum
    }
    fun doNothing() {}
    fun sumSixfoldIndices16(): Int {
        var sum = 0
        for (i in 0 until 16) {
            sum += i * 6
        }
        return sum
    }
    fun sumSingleIndices85(): Int {
        var sum = 0
        for (i in 0 until 85) {
            sum += i * 1
        }
        return sum
    }
}
