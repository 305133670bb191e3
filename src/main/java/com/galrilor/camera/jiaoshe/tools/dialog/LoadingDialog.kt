/*
 * Shows a centered loading dialog with the dialog_loading layout and no enter or exit animation,
 * and passes a width scale of 0.8 to BaseDialog.
 */
package com.galrilor.camera.jiaoshe.tools.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import com.galrilor.camera.jiaoshe.tools.R
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog

/**
 * 加载对话框
 */
class LoadingDialog(context: Activity) : BaseDialog(context) {
    
    override fun init() {
        // The !! throws if the dialog has no window when init runs.
        val lp: WindowManager.LayoutParams = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_loading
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
