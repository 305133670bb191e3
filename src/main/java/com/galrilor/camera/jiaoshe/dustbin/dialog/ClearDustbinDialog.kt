/*
 * Asks the user to confirm a dustbin clear. The quit button reports sure() to the registered
 * listener and then closes, while cancel only closes. Both actions run inside a loadInter block.
 */
package com.galrilor.camera.jiaoshe.dustbin.dialog

import android.app.Activity
import android.content.Context
import com.galrilor.camera.jiaoshe.dustbin.R
import com.galrilor.camera.jiaoshe.ext.loadInter
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

class ClearDustbinDialog(context: Context) : BaseDialog(context) {
    var tcontext: Context? = context
    var listener: OnSelectQuitListener? = null
    override fun init() {
        findViewById<RoundTextView>(R.id.dustbin_bt_quit).setOnClickListener {
            (tcontext as Activity).loadInter{
                listener?.sure()
                this.dismiss()
            }
        }

        findViewById<RoundTextView>(R.id.dustbin_bt_cancle).setOnClickListener {
            (tcontext as Activity).loadInter{
                this.dismiss()
            }
        }
    }

    private val contentViewId: Int = R.layout.dialog_clear_dustbin

    override fun getContentViewId(): Int {
        return contentViewId
    }

    /**
     * Nothing? narrows the base return type, so null is the only value these overrides can return.
     */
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
     * Passing null removes the listener, and quit then only dismisses the dialog.
     */
    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }

    interface OnSelectQuitListener {
        fun sure()
    }
}
