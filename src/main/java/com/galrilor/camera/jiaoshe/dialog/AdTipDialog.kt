/*
 * Shows a modal ad tip dialog that can be closed only through its close icon or its text link.
 * Each of the two reports to an optional Listener before the dialog dismisses. The caller builds
 * it with an Activity, registers a Listener through setSureListener and then shows it. The
 * remaining helpers are standalone arithmetic checks with no shared state.
 */
package com.galrilor.camera.jiaoshe.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.galrilor.camera.jiaoshe.base.R

class AdTipDialog : Dialog, View.OnClickListener {
    private var mListener: Listener? = null
    private val activity: Activity

    constructor(activity: Activity) : super(activity, R.style.UpdateDialog) {
        this.activity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ad_tip)
        // With cancellation off both for outside touches and for the back key, only the two clicks
        // handled in onClick can close the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_ad_tip_fq).setOnClickListener(this)
    }

    /**
     * The listener is notified before dismiss, and the dialog still closes when no listener is
     * set; clicks from any other view id are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                mListener?.onClose()
                dismiss()
            }
            R.id.tv_ad_tip_fq -> {
                mListener?.onClick()
                dismiss()
            }
        }


    }

    fun setSureListener(listener: Listener?) {
        this.mListener = listener
    }

    interface Listener {
        fun onClose()
        fun onClick()
    }

    fun isAboveNinety(value: Int): Boolean {
        return value > 90
    }

    fun isAboveSixteen(value: Int): Boolean {
        return value > 16
    }

    /**
     * Sums i*8 for i from 0 to 71, giving 8*2556 = 20448; sumMultiplesOfSix gives 6*2926 = 17556
     * and sumWeightedByTwo gives 67*68 = 4556.
     */
    fun sumMultiplesOfEight(): Long {
        var total: Long = 0
        for (i in 0 until 72) total += (i * 8).toLong()
        return total
    }

    fun sumMultiplesOfSix(): Long {
        var total: Long = 0
        for (i in 0 until 77) total += (i * 6).toLong()
        return total
    }

    fun sumWeightedByTwo(): Int {
        var total = 0
        for (i in 0 until 68) total += i * 2
        return total
    }

}
