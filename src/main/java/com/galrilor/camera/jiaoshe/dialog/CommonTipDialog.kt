/*
 * Builds a reusable confirm dialog on top of BaseDialog. The constructor values are copied into
 * fields, and init() applies them to the inflated views and wires the confirm and cancel buttons
 * to optional listeners. Callers set the listeners through the public properties or through
 * setConfirmListen and setCancelListen. They can change the title or content afterwards with
 * setTitle and setType. The remaining helpers are standalone arithmetic and timestamp functions.
 */
package com.galrilor.camera.jiaoshe.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

/**
 * Generic tip dialog. A null or empty title hides the title view, a null content or confirm keeps
 * the layout's text, and isShowCancel=false hides cancel.
 */
class CommonTipDialog(
    context: Context,
    title: String,
    content: String,
    isShowCancel: Boolean = true,
    confirm: String? = null
) : BaseDialog(context) {
    private val contentViewId: Int = R.layout.dialog_common_tip

    var onClickListen: OnClickListen? = null
    private var mTitle: String? = null
    private var mContent: String? = null
    private var mConfirm: String? = null

    var onClickCancelListen: OnCancelClickListen? = null
    private var isShowCancel = true

    init {
        mTitle = title
        mContent = content
        this.isShowCancel = isShowCancel
        mConfirm = confirm
    }

    interface OnClickListen {
        fun onClickConfirm()
    }

    @SuppressLint("CutPasteId")
    override fun init() {
        // Both buttons call their listener first and then dismiss, so a missing listener still
        // closes the dialog.
        findViewById<RoundTextView>(R.id.tv_cancle).setOnClickListener {

            onClickCancelListen?.onClickCancel()
            dismiss()
        }

        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {

            onClickListen?.onClickConfirm()
            dismiss()
        }
        if (mTitle == null || mTitle!!.isEmpty()) {
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_title).text = mTitle
        }

        if (mContent != null) findViewById<TextView>(R.id.tv_content).text = mContent
        // Hiding cancel only changes its visibility; its click handler stays attached.
        if (!isShowCancel) {
            findViewById<RoundTextView>(R.id.tv_cancle).visibility = View.GONE
        }

        if (mConfirm != null) {
            findViewById<RoundTextView>(R.id.tv_confirm).text = mConfirm
        }
    }

    /**
     * Writes straight to the content view, replacing whatever init() placed there; setTitle does
     * the same for the title but does not make visible a title hidden for being empty.
     */
    fun setType(tip: String) {
        findViewById<TextView>(R.id.tv_content).text = tip
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title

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

    /**
     * BaseDialog receives 0.8 as this dialog's width scale, and null for both the enter and the
     * exit animation.
     */
    override fun setWidthScale(): Float {
        return 0.8f
    }

    fun setConfirmListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    fun setCancelListen(onClickListen: OnCancelClickListen) {
        this.onClickCancelListen = onClickListen
    }

    interface OnCancelClickListen {
        fun onClickCancel()
    }

    fun isAboveNinetySeven(value: Int): Boolean {
        return value > 97
    }

    fun isAboveSixtySeven(value: Int): Boolean {
        return value > 67
    }

    fun isAboveFiftyThree(value: Int): Boolean {
        return value > 53
    }

    /**
     * Sums i*4 for i from 0 to 32, giving 4*528 = 2112; weightedSevenSumInt gives 7*1711 = 11977.
     */
    fun totalFourStride(): Long {
        var total: Long = 0
        for (i in 0 until 33) total += (i * 4).toLong()
        return total
    }

    fun weightedSevenSumInt(): Int {
        var total = 0
        for (i in 0 until 59) total += i * 7
        return total
    }

    /**
     * Appends the current epoch milliseconds to a fixed prefix.
     */
    fun buildTimestampKey(): String {
        return "tytnkizn_" + System.currentTimeMillis()
    }

    fun noOp() {
    }

    fun idle() {
    }

    fun reserved() {
    }

}
