/*
 * Lets the user write a dustbin entry, keeping an unsaved draft and a running id in MMKV. init
 * picks the next id, restores any draft into the editor, and wires up a character counter and two
 * buttons. Cancel stores the current text as the draft. Save clears the draft, inserts the entry
 * through DustbinUtils, notifies the listener and closes the dialog.
 */
package com.galrilor.camera.jiaoshe.dustbin.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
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

class AddDustbinDialog(mContext: Context) : BaseDialog(mContext) {
    var mContext: Context = mContext
    /**
     * This is the id given to the entry this dialog saves. It is chosen once in init and written
     * back to storage only when a save happens.
     */
    private var dustbinId = 0
    private var onClickListener: OnClickListener? = null

    override fun init() {
        val dustbinList = DustbinUtils.getDustbinList()
        // An empty list restarts numbering at 1. Otherwise the stored last id plus one is used, so
        // a stored 5 gives 6.
        dustbinId = if (dustbinList.size == 0) {
            1
        } else {
            getDustbinId() + 1
        }
        val dustbin_history = MmkvUtil.getString("dustbin_history")
        // A non-empty draft left by a cancelled dialog goes back into the editor, and the counter
        // is refreshed: 12 characters show 12/1000.
        if (!dustbin_history.isNullOrEmpty()){
            findViewById<MyEditText>(R.id.dustbin_edt_content).setText(MmkvUtil.getString("dustbin_history"))
            findViewById<TextView>(R.id.dustbin_tv_count).text = findViewById<MyEditText>(R.id.dustbin_edt_content).text.toString().length.toString() + "" + "/1000"
        }

        findViewById<MyEditText>(R.id.dustbin_edt_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.dustbin_tv_count).text = findViewById<MyEditText>(R.id.dustbin_edt_content).text.toString().length.toString() + "" + "/1000"
            }

        })

        //取消，保留草稿
        findViewById<RoundTextView>(R.id.dustbin_tv_cancel).click {
            (mContext as Activity).loadInter{
                // The draft keeps the text untrimmed, so leading and trailing spaces come back
                // exactly as typed.
                MmkvUtil.set("dustbin_history", findViewById<MyEditText>(R.id.dustbin_edt_content).text.toString())
                this.dismiss()
            }
        }
        //保存
        findViewById<RoundTextView>(R.id.dustbin_tv_sure).click {
            // Whitespace-only input stops the save, so the dialog stays open and no id is used up.
            if (findViewById<MyEditText>(R.id.dustbin_edt_content).text.toString().trim().isEmpty()){
                return@click
            }
            (mContext as Activity).loadInter{
                // The draft is cleared first so the next open starts empty. The listener runs only
                // after the insert call.
                MmkvUtil.set("dustbin_history", "")
                toAddDustbin()
                onClickListener?.sure()
                dismiss()
            }
        }
    }

    internal fun toAddDustbin() {
        // Storing the id before the insert lets the next dialog's getDustbinId() + 1 move past
        // this entry.
        setDustbinId(dustbinId)
        val dustbin = DustbinBean()
        dustbin.id = dustbinId
        // The content is trimmed here, unlike the draft copy.
        dustbin.content = findViewById<MyEditText>(R.id.dustbin_edt_content).text.toString().trim()
        DustbinUtils.insertDustbin(dustbin)
    }

    fun setDustbinId(dustbinId: Int) {
        MmkvUtil.set("dustbin_id", dustbinId)
    }

    fun getDustbinId():Int {
        // Before any save this key has never been written, so the value is MmkvUtil's default for
        // a missing key.
        return MmkvUtil.getInt("dustbin_id")
    }


    override fun getContentViewId(): Int {
        return R.layout.dialog_add_dustbin
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    fun setOnSure(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    interface OnClickListener {
        fun sure()
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }
}
