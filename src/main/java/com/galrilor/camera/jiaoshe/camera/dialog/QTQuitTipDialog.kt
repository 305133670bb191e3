/*
 * Shows a confirm-or-cancel dialog at 80% width with no enter or exit animation; the quit button
 * calls the listener's sure() and then dismisses, while the cancel button only dismisses.
 */
package com.galrilor.camera.jiaoshe.camera.dialog

import android.content.Context
import com.galrilor.camera.jiaoshe.camera.R
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

class QTQuitTipDialog(context: Context) : BaseDialog(context) {

    private val contentViewId = R.layout.qt_dialog_quit_tip_wm
    var listener: OnSelectQuitListener? = null

    public var tcontext: Context? = context

    override fun getContentViewId() = contentViewId

    override fun init() {
        findViewById<RoundTextView>(R.id.camera_bt_quit).setOnClickListener {
            // listener is nullable, so when none is set the quit button just closes the dialog.
            listener?.sure()
            dismiss()
        }
        findViewById<RoundTextView>(R.id.camera_bt_cancle).setOnClickListener { dismiss() }
    }

    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }
    interface OnSelectQuitListener {
        fun sure()
    }

    override fun setWidthScale() = 0.8f

    override fun setEnterAnim() = null

    override fun setExitAnim() = null
}
