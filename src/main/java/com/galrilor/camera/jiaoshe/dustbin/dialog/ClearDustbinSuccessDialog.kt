/*
 * Shows a single-button dialog whose button calls the registered listener's sure() and then
 * dismisses. It does this directly in the click handler, with no loadInter step.
 */
package com.galrilor.camera.jiaoshe.dustbin.dialog

import android.content.Context
import android.widget.TextView
import com.galrilor.camera.jiaoshe.dustbin.R
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog

class ClearDustbinSuccessDialog(context: Context) : BaseDialog(context) {
    var tcontext: Context? = context
    var listener: OnSelectQuitListener? = null
    override fun init() {
        findViewById<TextView>(R.id.dustbin_bt_quit).setOnClickListener {
            // With no listener set, ?. skips the callback and the dialog still closes.
            listener?.sure()
            this.dismiss()
        }
    }

    private val contentViewId: Int = R.layout.dialog_clear_dustbin_success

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
     * Passing null clears the listener.
     */
    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }

    interface OnSelectQuitListener {
        fun sure()
    }
}
