/*
 * A dialog for entering a wish tag. It shows a live "n/6" character counter. Save passes the text
 * to an optional listener and closes the dialog, but only when the text is not empty. Cancel
 * closes the dialog without calling the listener. To receive the result, register the listener
 * with setOnSureListener before the user taps save.
 */
package com.galrilor.camera.jiaoshe.wish

import android.animation.AnimatorSet
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.TextView
import com.galrilor.camera.jiaoshe.ext.click
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog
import com.galrilor.camera.jiaoshe.util.ToastUtils
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView
import com.galrilor.camera.jiaoshe.wish.widget.MyEditText

class AddTagDialog(var mContext: Context) : BaseDialog(mContext) {

    override fun getContentViewId() = R.layout.dialog_wish_add_tag

    override fun init() {
        val etContent = findViewById<MyEditText>(R.id.wish_et_tag_content)
        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The counter is rebuilt after every edit from the field's current length. With
                // three characters typed it reads "3/6".
                findViewById<TextView>(R.id.wish_tv_count).text =
                    findViewById<MyEditText>(R.id.wish_et_tag_content).text.length.toString() + "/6"
            }
        })

        click(findViewById<RoundTextView>(R.id.wish_tv_cancel)){
            dismiss()
        }
        click(findViewById<RoundTextView>(R.id.wish_tv_save)){
            // TextUtils.isEmpty only catches zero-length text, so a tag made only of spaces still
            // passes.
            if (TextUtils.isEmpty(findViewById<MyEditText>(R.id.wish_et_tag_content).text.toString())) {
                ToastUtils.showShort("标签内容不能为空~")
                // Returning here keeps the dialog open so the user can fix the input, and the
                // listener is not called.
                return@click
            }
            // If no listener was set, the tag is dropped but the dialog still closes.
            onClickListener?.sure(findViewById<MyEditText>(R.id.wish_et_tag_content).text.toString())
            dismiss()
        }
    }


    private var onClickListener: OnClickListener? = null

    interface OnClickListener {
        fun sure(content: String)
    }

    fun setOnSureListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    /**
     * The dialog is given 0.8 as its width scale, and both animation hooks return null.
     */
    override fun setWidthScale(): Float = 0.8f

    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null
}
