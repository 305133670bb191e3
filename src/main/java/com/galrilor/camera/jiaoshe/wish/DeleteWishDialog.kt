/*
 * A delete-confirmation dialog. Confirm calls the optional OnSelectQuitListener.sure and then
 * closes the dialog. Cancel only closes it.
 */
package com.galrilor.camera.jiaoshe.wish

import android.content.Context
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

class DeleteWishDialog(context: Context) : BaseDialog(context) {
    private val contentViewId = R.layout.dialog_delete_wish
    var listener: OnSelectQuitListener? = null
    var tcontext: Context? = context

    interface OnSelectQuitListener {
        fun sure()
    }

    override fun init() {

        findViewById<RoundTextView>(R.id.wish_bt_quit).setOnClickListener {
            // The listener runs before dismiss, so it sees the dialog still showing. If it is
            // null, confirm just closes the dialog.
            listener?.sure()
            dismiss()
        }

        findViewById<RoundTextView>(R.id.wish_bt_cancle).setOnClickListener {
            dismiss()
        }
    }



    override fun getContentViewId(): Int {
        return contentViewId
    }

    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    /**
     * Nothing? narrows the return type of the override, so this can only return null.
     */
    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }
}
