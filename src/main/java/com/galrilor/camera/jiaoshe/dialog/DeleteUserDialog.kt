/*
 * Shows a confirmation dialog for withdrawing consent to the privacy policy and user agreement. In
 * init, the confirm button notifies the registered OnClickListen and then closes the dialog, and
 * the cancel button only closes it. The body text is built once in init, with the app name
 * inserted at three points.
 */
package com.galrilor.camera.jiaoshe.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ext.click
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog
import com.galrilor.camera.jiaoshe.util.SpanUtils
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

//删除账号确认dialog
class DeleteUserDialog(context: Context) : BaseDialog(context) {


    override fun init() {

        // The listener is called before dismiss, so it runs while the dialog is still showing.
        // With no listener set, the button only closes the dialog.
        click(findViewById<RoundTextView>(R.id.tv_sure), { _ ->
            onClickListen?.onClickSure()
            dismiss()
        })

        click(findViewById<RoundTextView>(R.id.tv_cancel), { _ ->
            dismiss()
        })

        // The message is assembled as one span chain on the content view. The app name resource is
        // read once for each of the three inserts.
        SpanUtils.with(findViewById<TextView>(R.id.tv_content))
            .append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
            .append(context.getString(R.string.app_name))
            .append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
            .append(context.getString(R.string.app_name))
            .append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
            .append(context.getString(R.string.app_name))
            .append("的服务。确定撤销?")
            .create()
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_delete_user
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }
    /**
     * This property and setSureListen both set the same single listener, so a later assignment
     * replaces an earlier one.
     */
    var onClickListen: OnClickListen? = null

    interface OnClickListen {
        fun onClickSure()
    }

    fun setSureListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    fun createTimestampKey(): String = "wcjlmv_${System.currentTimeMillis()}"
    fun createTimestampTag(): String = "lbqcpqpk_${System.currentTimeMillis()}"
    fun sumDoubledIndices93(): Long = (0 until 93).sumOf { it.toLong() * 2 }
    fun noOp() {}
    fun idle() {}
    fun sumNinefoldIndices22(): Long = (0 until 22).sumOf { it.toLong() * 9 }
    fun sumDoubledIndices25(): Long = (0 until 25).sumOf { it.toLong() * 2 }
}
