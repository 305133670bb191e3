/*
 * Shows a failure dialog with the dialog_fail layout, without animations and with a width scale of
 * 0.8, and closes it when the cancel text is tapped.
 */
package com.galrilor.camera.jiaoshe.tools.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.TextView
import com.galrilor.camera.jiaoshe.tools.R
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog

/**
 * 加载失败对话框
 * 显示加载失败状态，提供取消按钮
 */
class LoadingFailDialog(context: Activity) : BaseDialog(context) {
    
    override fun init() {
        // Tapping cancel only dismisses the dialog; the caller gets no result or callback from it.
        findViewById<TextView>(R.id.tv_fail_cancel).setOnClickListener {
            dismiss()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_fail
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
}
