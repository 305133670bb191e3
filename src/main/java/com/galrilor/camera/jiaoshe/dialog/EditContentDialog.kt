/*
 * Shows a titled text-entry dialog whose title string also picks the input length limit and
 * decides how empty input is handled. Constructor values are kept in fields and applied to the
 * views by setContent, which init calls after wiring the buttons. On confirm, trimmed text is
 * passed to the OnClickListen after the dialog closes, and the field is then cleared.
 */
package com.galrilor.camera.jiaoshe.dialog

import android.content.Context
import android.text.InputFilter
import android.widget.EditText
import android.widget.TextView
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.ToastUtils
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

class EditContentDialog(context: Context, title: String, hint: String? = null, content: String? = null) : BaseDialog(context) {

    private var mTitle: String? = title
    private var mHint: String? = hint
    private var mContent: String? = content

    override fun getContentViewId(): Int {
        return R.layout.dialog_edit_content
    }


    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    interface OnClickListen {
        fun onClickConfirm(content: String)
    }

    /**
     * All three fields are overwritten even with nulls, but only views whose argument is non-null
     * are updated. A null title therefore keeps the old title on screen while the length limit
     * drops back to 25.
     */
    fun setContent(title: String? = null, hint: String? = null, content: String? = null) {
        this.mTitle = title
        this.mHint = hint
        this.mContent = content

        // The filter is set before the text, so it trims the preset content too. For example, 40
        // characters of content under the watermark title keep only their first 30.
        setMaxLength()

        if (title != null) findViewById<TextView>(R.id.tv_title).text = title
        if (hint != null) findViewById<EditText>(R.id.tv_content).hint = hint
        if (content != null) {
            findViewById<EditText>(R.id.tv_content).setText(content)
            findViewById<EditText>(R.id.tv_content).setSelection(findViewById<EditText>(R.id.tv_content).text.length)
        }
    }

    override fun init() {
        findViewById<RoundTextView>(R.id.tv_cancle).setOnClickListener { dismiss() }
        RxUtils.doubleClick(findViewById<RoundTextView>(R.id.tv_confirm), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Nothing happens unless a listener is set. The check uses trimmed text, so input
                // made only of spaces counts as empty.
                onClickListen?.let { it ->
                    if (findViewById<EditText>(R.id.tv_content).text.toString().trim().isEmpty()) {
                        // For empty input, the new-folder and rename or file-name titles only show
                        // a toast and leave the dialog open. The watermark title passes an empty
                        // string on and closes the dialog, and any other title does nothing.
                        when {
                            this@EditContentDialog.mTitle == "新建文件夹" -> ToastUtils.showShort("文件夹名称不能为空")
                            this@EditContentDialog.mTitle == "重命名" || this@EditContentDialog.mTitle == "文件名" -> ToastUtils.showShort("文件名称不能为空")
                            this@EditContentDialog.mTitle == "添加水印" -> {
                                dismiss()
                                it.onClickConfirm(
                                    findViewById<EditText>(R.id.tv_content).text.toString()
                                        .trim()
                                )
                                findViewById<EditText>(R.id.tv_content).setText("")
                            }
                        }
                    } else {
                        dismiss()
                        it.onClickConfirm(
                            findViewById<EditText>(R.id.tv_content).text.toString().trim()
                        )
                        // Clears the field so that a later show of this instance starts blank
                        // unless setContent supplies text.
                        findViewById<EditText>(R.id.tv_content).setText("")
                    }
                }
            }
        })

        //初始化dialog内容
        setContent(mTitle, mHint, mContent)
    }


    override fun setWidthScale(): Float {
        return 0.8f
    }

    var onClickListen: OnClickListen? = null

    /**
     * The limit is 30 characters for the watermark title, 8 for the new-folder title, and 25 for
     * any other title, including null. Each call replaces the field's existing filters.
     */
    private fun setMaxLength() {
        if (mTitle == "添加水印")
            findViewById<EditText>(R.id.tv_content).filters =
                arrayOf<InputFilter>(InputFilter.LengthFilter(30))
        else if(mTitle=="新建文件夹"){
            findViewById<EditText>(R.id.tv_content).filters =
                arrayOf<InputFilter>(InputFilter.LengthFilter(8))
        }
        else
            findViewById<EditText>(R.id.tv_content).filters =
                arrayOf<InputFilter>(InputFilter.LengthFilter(25))
    }

    fun setConfirmListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    fun sumSevenfoldIndexOne(): Long = (0 until 1).sumOf { it.toLong() * 7 }
    fun createTimestampKey(): String = "kpmtlrygb_${System.currentTimeMillis()}"
    fun createTimestampTag(): String = "bdsdpy_${System.currentTimeMillis()}"
    fun sumFivefoldIndices12(): Int {
        var sum = 0
        for (i in 0 until 12) {
            sum += i * 5
        }
        return sum
    }
    fun isValueAboveThreshold(value: Int): Boolean {
        return value > 38
    }
    fun sumFivefoldIndices95(): Long = (0 until 95).sumOf { it.toLong() * 5 }
    fun sumDoubledIndices57(): Long = (0 until 57).sumOf { it.toLong() * 2 }
}
