/*
 * Shows a dialog for editing one recycle-bin entry's text, filled in from the bean and with a live
 * character counter. The sure button saves the trimmed text back into the stored list, and the
 * cancel button deletes the entry from it. Each button does its work inside the activity's
 * loadInter callback, then notifies the optional listener and dismisses. The close icon only
 * dismisses, so it calls no listener and changes no storage. Callers attach a listener with
 * setOnSure to receive sure or cancel.
 */
package com.galrilor.camera.jiaoshe.dustbin.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.TextView
import com.galrilor.camera.jiaoshe.dustbin.R
import com.galrilor.camera.jiaoshe.dustbin.bean.DustbinBean
import com.galrilor.camera.jiaoshe.dustbin.utils.DustbinUtils
import com.galrilor.camera.jiaoshe.dustbin.widget.MyEditText
import com.galrilor.camera.jiaoshe.ext.click
import com.galrilor.camera.jiaoshe.ext.loadInter
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

/**
 * mContext must be an Activity, because both buttons cast it; any other Context throws
 * ClassCastException on click.
 */
class DustbinDetailDialog(
    var mContext: Context,
    var bean: DustbinBean
) : BaseDialog(mContext) {

    override fun init() {
        // A null or empty content leaves the field blank and the counter at its layout default
        // until the first edit.
        bean.content?.let {
            if (it.isNotEmpty()) {
                findViewById<MyEditText>(R.id.dustbin_edt_content).setText(
                    bean.content
                )
                // The counter reads the length back from the field rather than from bean.content,
                // so "hello" shows 5/1000; the 1000 is only displayed text here.
                findViewById<TextView>(R.id.dustbin_tv_count).text =
                    findViewById<MyEditText>(R.id.dustbin_edt_content).text.toString().length.toString() + "/1000"
            }
        }

        findViewById<MyEditText>(R.id.dustbin_edt_content).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs after every edit, whether typing or deleting, so the counter always shows the
            // current length.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.dustbin_tv_count).setText(
                    findViewById<MyEditText>(R.id.dustbin_edt_content).text.toString().length.toString() + "/1000"
                )
            }

        })
        findViewById<RoundTextView>(R.id.dustbin_tv_cancel).click {
            (mContext as Activity).loadInter {
                // The deletion, the listener call and the dismiss happen only inside the loadInter
                // callback.
                DustbinUtils.delDustbin(bean)
                onClickListener?.cancel()
                dismiss()
            }
        }
        findViewById<RoundTextView>(R.id.dustbin_tv_sure).click {
            // Text that is only whitespace counts as empty, so the press does nothing and the
            // dialog stays open.
            if (TextUtils.isEmpty(
                    findViewById<MyEditText>(R.id.dustbin_edt_content).text.toString().trim()
                )
            )
                return@click
            (mContext as Activity).loadInter {
                // Saving runs before sure(), so the listener already sees the updated stored list.
                toAddDustbin()
                onClickListener?.sure()
                dismiss()
            }
        }

        // Leaves storage untouched and calls neither listener method.
        findViewById<ImageView>(R.id.dustbin_iv_fock).click {
            dismiss()
        }

    }

    private fun toAddDustbin() {
        // Changes the caller's bean in place, so the caller's object also holds the trimmed text.
        bean.content = findViewById<MyEditText>(R.id.dustbin_edt_content).text.toString().trim()
        DustbinUtils.insertDustbin(bean)
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_dustbin_detail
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


    fun setOnSure(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    /**
     * Stays null until setOnSure is called; until then the safe calls skip notification.
     */
    internal var onClickListener: OnClickListener? = null
    interface OnClickListener {
        fun sure()
        fun cancel()
    }

    /**
     * Stored under "dustbin_id" in MMKV, so the value outlives any single dialog instance.
     */
    var dustbinId: Int
        get() {
            return MmkvUtil.getInt("dustbin_id")
        }
        set(dustbinId) {
            MmkvUtil.set("dustbin_id", dustbinId)
        }
}
