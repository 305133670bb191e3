/*
 * Shows one of two account cancellation prompts, with red emphasis inside the content text; step
 * picks the prompt when init() fills the views. The sure button reports onClickAgree to the
 * listener and then dismisses, and cancel only dismisses. The listener is set through
 * setSureListen or the onClickListen property.
 */
package com.galrilor.camera.jiaoshe.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.text.Html
import android.widget.TextView

import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ext.click
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

/**
 * step 1 shows the final "确认注销" confirmation. Any other value shows the first "注销提示" text with the
 * 注销 button.
 */
class DeleteDialog(context: Context, private var step: Int) : BaseDialog(context) {
    var onClickListen: OnClickListen? = null


    interface OnClickListen {
        fun onClickAgree()
    }

    override fun init() {
        if (step == 1) {
            findViewById<RoundTextView>(R.id.tv_sure).text = "确定"
            findViewById<TextView>(R.id.tv_title).text = "确认注销"
            // Html.fromHtml turns the font tag into a red colored span inside the content text.
            findViewById<TextView>(R.id.tv_content).text =
                Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息</font>，一旦删除将不可恢复，请确认是否注销")

        } else {
            findViewById<RoundTextView>(R.id.tv_sure).text = "注销"
            findViewById<TextView>(R.id.tv_title).text = "注销提示"
            findViewById<TextView>(R.id.tv_content).text =
                Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
        }

        // The listener runs before dismiss, and the dialog still closes when none is set.
        findViewById<RoundTextView>(R.id.tv_sure).click {
            onClickListen?.onClickAgree()
            dismiss()
        }

        findViewById<RoundTextView>(R.id.tv_cancel).click {
            dismiss()
        }

    }

    override fun getContentViewId(): Int {
      return  R.layout.dialog_delete
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
      return  null
    }


    /**
     * BaseDialog receives 0.8 as the width scale, and null for both animations.
     */
    override fun setWidthScale(): Float {
        return 0.8f
    }


    fun setSureListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }


    /**
     * Sums i*7 for i from 0 to 28, giving 7*406 = 2842; the other stride totals give 9*4851 =
     * 43659, 171 and 6*153 = 918.
     */
    fun totalSevenStride(): Long {
        var total: Long = 0
        for (i in 0 until 29) total += (i * 7).toLong()
        return total
    }

    fun totalNineStride(): Long {
        var total: Long = 0
        for (i in 0 until 99) total += (i * 9).toLong()
        return total
    }

    fun totalUnitStride(): Long {
        var total: Long = 0
        for (i in 0 until 19) total += (i * 1).toLong()
        return total
    }

    fun totalSixStride(): Long {
        var total: Long = 0
        for (i in 0 until 18) total += (i * 6).toLong()
        return total
    }

    fun noOp() {
    }

    /**
     * Appends the current epoch milliseconds to a fixed prefix.
     */
    fun buildTimestampKey(): String {
        return "hdjosgmf_" + System.currentTimeMillis()
    }

}
