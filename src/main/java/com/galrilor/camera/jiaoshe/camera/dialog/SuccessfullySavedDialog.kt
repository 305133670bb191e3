/*
 * Shows a one-button dialog at 80% width without animation; tapping the button finishes the
 * hosting Activity and then dismisses the dialog.
 */
package com.galrilor.camera.jiaoshe.camera.dialog

import android.app.Activity
import com.galrilor.camera.jiaoshe.camera.R
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

/**
 * Takes an Activity rather than a plain Context because the button handler calls finish() on it.
 */
class SuccessfullySavedDialog(context: Activity) : BaseDialog(context) {

    private var mContext = context
    private val contentViewId = R.layout.dialog_successfully_saved

    override fun getContentViewId() = contentViewId

    override fun init() {
        findViewById<RoundTextView>(R.id.camera_tv_successfully_saved_sure).setOnClickListener {
            mContext.finish()
            dismiss()
        }
    }

    override fun setWidthScale() = 0.8f

    override fun setEnterAnim() = null

    override fun setExitAnim() = null
}
