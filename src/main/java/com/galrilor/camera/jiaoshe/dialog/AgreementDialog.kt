/*
 * Presents the startup consent dialog: a title and notice built from the app name, a paragraph
 * with two tappable links that open the privacy and user agreement pages, and delay and agree
 * buttons that report to an AgreementCallBack. showAgreementDialog in the companion attaches the
 * callback and the owner activity before showing, and the back key closes that owner activity.
 * Helper opens the web page for each link and first stores a click flag for some channels.
 */
package com.galrilor.camera.jiaoshe.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ui.web.WebHelper
import com.galrilor.camera.jiaoshe.util.ChannelUtil
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.util.SpanUtils

class AgreementDialog : Dialog {
    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    private var mCallBack: AgreementCallBack? = null

    /**
     * Appends the current epoch milliseconds to a fixed prefix, so the label changes every
     * millisecond; timestampCode works the same way with another prefix.
     */
    fun timestampLabel(): String {
        return "juekkadtgj_" + System.currentTimeMillis()
    }

    fun setCallBack(callBack: AgreementCallBack?) {
        mCallBack = callBack

    }

    fun timestampCode(): String {
        return "iyrpgktf_" + System.currentTimeMillis()
    }

    interface AgreementCallBack {
        fun onAgree()
        fun onDelay()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_splash_agreement)
        setCanceledOnTouchOutside(false)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        initView()
    }

    private fun initView() {

        findViewById<TextView>(R.id.tv_title).text = "欢迎使用" + context.getString(R.string.app_name)
        findViewById<TextView>(R.id.tv_tip).text =
            "根据《常见类型移动互联网应用程序必要个人信息范围规定》，" + context.getString(R.string.app_name) + "为拍摄美化类APP，" +
                    "基本功能服务为“拍摄、美颜、滤镜”。"

        val tvAgreement = findViewById<TextView>(R.id.tv_agreement)
        // A transparent highlight keeps a tapped link from flashing a colored background.
        tvAgreement.highlightColor = Color.TRANSPARENT
        SpanUtils.with(findViewById<TextView>(R.id.tv_agreement))
            .append("在您使用我们产品前，请仔细阅读").append("《隐私政策》")
            .setForegroundColor(Color.parseColor("#298EE7"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Helper.showPrivacy(context)
                }

                // Overriding updateDrawState keeps each link blue and underlined instead of taking
                // the default link paint.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#298EE7")
                    ds.isUnderlineText = true
                }
            })
            .append("和").append("《用户服务协议》").setForegroundColor(Color.parseColor("#298EE7"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Helper.showAgreement(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#298EE7")
                    ds.isUnderlineText = true
                }
            }).append("全部条款。您同意隐私政策仅代表您已了解应用提供的功能。无须个人信息，即可使用基本功能服务。").create()


        // The delay button only reports onDelay and leaves the dialog open; a callback must have
        // been set, since the !! call throws otherwise.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            mCallBack!!.onDelay()
        }

        // Agree notifies the callback before dismissing, so the callback runs while the dialog is
        // still showing.
        findViewById<LottieAnimationView>(R.id.tv_agree).setOnClickListener {
            mCallBack!!.onAgree()
            dismiss()

        }


    }


    /**
     * Every key press is consumed here; back finishes the owner activity when one is set and is
     * otherwise ignored.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val activity: Activity = ownerActivity ?: return true
            activity.finish()
        }
        return true
    }

    fun isAboveFiftySeven(value: Int): Boolean {
        return value > 57
    }

    fun isAboveSixtyTwo(value: Int): Boolean {
        return value > 62
    }

    /**
     * Sums i*8 for i from 0 to 53, giving 8*1431 = 11448; totalTwoStride gives 40*41 = 1640 and
     * weightedSevenSum gives 7*2016 = 14112.
     */
    fun totalEightStride(): Long {
        var total: Long = 0
        for (i in 0 until 54) total += (i * 8).toLong()
        return total
    }

    fun totalTwoStride(): Long {
        var total: Long = 0
        for (i in 0 until 41) total += (i * 2).toLong()
        return total
    }

    fun weightedSevenSum(): Int {
        var total = 0
        for (i in 0 until 64) total += i * 7
        return total
    }

    fun noOp() {
    }

    fun idle() {
    }

    companion object {
        /**
         * A null activity shows nothing. Setting ownerActivity is what lets the back key finish
         * that activity, and posting show through runOnUiThread lets this be called from a
         * background thread.
         */
        fun showAgreementDialog(activity: Activity?, callBack: AgreementCallBack?) {
            val dialog = if (activity == null) null else AgreementDialog(activity)
            if (dialog != null && activity != null) {
                dialog.setCallBack(callBack)
                dialog.ownerActivity = activity
                activity.runOnUiThread { dialog.show() }
            }
        }

    }

    object Helper {
        /**
         * Unless ChannelUtil.isEndsWithLm is true for this context, a true agreementDialogIsClick
         * flag is stored before the user agreement page opens; showPrivacy follows the same steps
         * for the privacy page.
         */
        fun showAgreement(context: Context) {

            if (!ChannelUtil.isEndsWithLm(context)) {
                MmkvUtil.set("agreementDialogIsClick", true)
            }


            WebHelper.showWeb1(context, "user_agreement", "用户协议", 1)
        }

        fun showPrivacy(context: Context) {

            if (!ChannelUtil.isEndsWithLm(context)) {
                MmkvUtil.set("agreementDialogIsClick", true)
            }

            WebHelper.showWeb1(context, "privacy_agreement", "隐私协议", 1)
        }
    }

}
