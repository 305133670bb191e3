/*
 * Asks the user to confirm a deletion and reports the answer through DeleteListener. Confirming
 * calls delete, when a listener was set with setDeleteListener, and then dismisses; cancelling
 * only dismisses.
 */
package com.galrilor.camera.jiaoshe.dialog

import android.animation.AnimatorSet
import android.app.Activity
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

class UninstallDialog(mcontext: Activity) : BaseDialog(mcontext) {
    private var mListener: DeleteListener? = null
    override fun getContentViewId(): Int {
        return R.layout.dialog_uninstall;
    }

    override fun init() {
        findViewById<RoundTextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<RoundTextView>(R.id.tv_submit).setOnClickListener {
            if (mListener != null)  mListener?.delete();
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

    /**
     * Replaces any earlier listener, so only the last one set before the tap is notified.
     */
    fun setDeleteListener(listener: DeleteListener) {
        mListener = listener
    }

    interface DeleteListener {
        fun delete()
    }
}
