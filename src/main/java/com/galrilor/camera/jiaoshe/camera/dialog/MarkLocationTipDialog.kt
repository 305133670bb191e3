/*
 * Gives BaseDialog a tip layout, a width scale of 0.8 and null enter and exit animations, and in
 * init makes the cancel button dismiss the dialog.
 */
package com.galrilor.camera.jiaoshe.camera.dialog

import android.content.Context
import com.galrilor.camera.jiaoshe.camera.R
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

/**
 * 地理位置添加说明
 */
class MarkLocationTipDialog(context: Context) : BaseDialog(context) {
    private val contentViewId = R.layout.qt_dialog_mark_location_tip
    var tcontext: Context? = null

    init {
        tcontext = context
    }

    override fun getContentViewId() = contentViewId
    override fun setWidthScale() = 0.8f
    override fun setEnterAnim() = null
    override fun setExitAnim() = null
    /**
     * The button is looked up by id, so the layout must contain camera_bt_cancle.
     */
    override fun init() {
        findViewById<RoundTextView>(R.id.camera_bt_cancle).setOnClickListener {
            dismiss()
        }
    }
}
