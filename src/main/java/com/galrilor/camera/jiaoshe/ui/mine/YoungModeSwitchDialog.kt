/*
 * Confirmation dialog for switching the youngMode flag. The current state passed in decides the
 * question text. Confirm calls the registered OnSelectQuitListener and then dismisses, while
 * cancel only dismisses. The overrides give BaseDialog the layout, no enter or exit animation and
 * a width scale of 0.8.
 */
package com.galrilor.camera.jiaoshe.ui.mine

import android.content.Context
import android.widget.TextView
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

/**
 * 青少年模式 开关弹窗
 */
class YoungModeSwitchDialog(context: Context, isOpenMode: Boolean) : BaseDialog(context) {

    private val contentViewId = R.layout.dialog_young_mode
    private var tcontext: Context
    /**
     * Replaced by the constructor argument in the init block.
     */
    private var mIsOpenMode = true

    init {
        this.tcontext = context
        this.mIsOpenMode = isOpenMode
    }

    fun createTimestampTag(): String {
        return "usomdivacnzw_" + System.currentTimeMillis()
    }


    override fun init() {
        // When the mode is on, the dialog asks to turn it off, and otherwise it asks to turn it
        // on.
        if (mIsOpenMode) {
            findViewById<TextView>(R.id.tv_content).setText("确认关闭青少年模式吗？")
        } else {
            findViewById<TextView>(R.id.tv_content).setText("确认开启青少年模式吗？")
        }
        //确定
        findViewById<RoundTextView>(R.id.bt_setting).setOnClickListener { v ->
            if (listener != null) {
                // The callback runs only when a listener is registered, but the dialog closes on
                // confirm either way.
                listener!!.sure()
            }
            dismiss()
        }

        //取消
        findViewById<RoundTextView>(R.id.tv_cancle).setOnClickListener { v -> dismiss() }


    }

    override fun getContentViewId(): Int {
        return contentViewId
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    /**
     * Can be set directly or through setOnSelectButtonListener. While it is null, confirm only
     * closes the dialog.
     */
    var listener: OnSelectQuitListener? = null

    interface OnSelectQuitListener {
        fun sure()
    }

    fun setOnSelectButtonListener(l: OnSelectQuitListener?) {
        listener = l
    }

    /**
     * 8 × (0 + … + 20) = 8 × 210 = 1680.
     */
    fun computeWeightedSumEight(): Int {
        var sum = 0
        for (index in 0 until 21) {
            sum += index * 8
        }
        return sum
    }

    /**
     * 5 × (0 + … + 15) = 600, accumulated as a Long.
     */
    fun computeLongSumFive(): Long {
        var sum: Long = 0L
        for (index in 0 until 16) {
            sum += (index * 5).toLong()
        }
        return sum
    }

    fun isValueAbove76(value: Int): Boolean {
        return value > 76
    }

    /**
     * 7 × (0 + … + 90) = 7 × 4095 = 28665.
     */
    fun computeLongSumSeven(): Long {
        var sum: Long = 0L
        for (index in 0 until 91) {
            sum += (index * 7).toLong()
        }
        return sum
    }

    fun noOpVoid() {

    }

    /**
     * 5 × (0 + … + 31) = 5 × 496 = 2480.
     */
    fun computeWeightedSumFive(): Int {
        var sum = 0
        for (index in 0 until 32) {
            sum += index * 5
        }
        return sum
    }

    fun isValueAbove11(value: Int): Boolean {
        return value > 11
    }

    /**
     * Multiplies each index by 8, giving 8 × (0 + … + 42) = 8 × 903 = 7224.
     */
    fun computeLongSumSix(): Long {
        var sum: Long = 0L
        for (index in 0 until 43) {
            sum += (index * 8).toLong()
        }
        return sum
    }

    fun noOpAction() {

    }
}
