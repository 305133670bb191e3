/*
 * Asks the user to confirm deleting a note, with no enter or exit animation and a width scale of
 * 0.8. The confirm button calls the listener's delete before it dismisses the dialog, so the
 * caller acts while the dialog is still showing. Without a listener, confirm only dismisses, and
 * cancel always only dismisses. init casts mcontext to Activity, so the dialog must be built from
 * an Activity.
 */
package com.galrilor.camera.jiaoshe.notebook

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import com.galrilor.camera.jiaoshe.ext.click
import com.galrilor.camera.jiaoshe.ext.loadGGNative
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

//删除笔记
class NotebookDeleteDialog constructor(context: Context) : BaseDialog(context) {

    interface OnClickListener {
        fun delete()
    }

    private var onClickListener: OnClickListener? = null

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_notebook_delete
    }

    override fun init() {
        (mcontext as Activity).loadGGNative(findViewById<FrameLayout>(R.id.notebook_fl_container),1)

        findViewById<RoundTextView>(R.id.notebook_notebook_delete_sure).click {
            onClickListener?.delete()
            dismiss()
        }

        findViewById<RoundTextView>(R.id.notebook_notebook_delete_cancel).click {
            dismiss()
        }
    }

    fun setOnDeleteListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

}
