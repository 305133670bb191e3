/*
 * Shows a consent prompt that explains why a permission or a subscription is needed. The type
 * given to the constructor picks the message. An entry in TopPermissionDataUtil.map supplies its
 * content text; otherwise fixed messages cover types 1, 2 and 3 and the location-weather and VIP
 * codes. Only the confirm button reports back, through OnSelectQuitListener.sure, and both buttons
 * close the dialog.
 */
package com.galrilor.camera.jiaoshe.dialog

import android.content.Context
import android.widget.TextView
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ext.PermissionCode
import com.galrilor.camera.jiaoshe.ext.TopPermissionDataUtil
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

class StorePermissionDialog (context: Context,type:Int) : BaseDialog(context) {
    /**
     * With no listener set, the confirm button only dismisses.
     */
    var listener:OnSelectQuitListener ?= null
    var tcontext:Context ? = null
    var ttype = 1
    init {
        this.tcontext = context
        this.ttype = type
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_store_permission
    }

    override fun init() {
        run {
            val bean = TopPermissionDataUtil.map[ttype]
            if (bean != null){
                findViewById<TextView>(R.id.tv_content).text = bean.content
            }else{
                // Checked only when the map has no entry for the type, and any unmatched type
                // keeps the layout's text. Types 2 and 3 share the storage message; type 1 gets
                // the camera message.
                when(ttype){
                    2,3 -> {
                        findViewById<TextView>(R.id.tv_content).text = ("需要访问您的“存储权限”，用于读取和写入相册内容，请开启权限")
                    }
                    1 -> {
                        findViewById<TextView>(R.id.tv_content).text = ("需要访问您的“相机权限”，才能拍摄图片和视频，请开启权限，方便您继续使用功能")
                    }
                    PermissionCode.CODE_LOCATION_WEATHER -> {
                        findViewById<TextView>(R.id.tv_content).text = ("需要访问您的“定位权限”，基于您的位置信息提供当地天气信息，请开启权限")
                    }
                    // The VIP prompt also relabels cancel and confirm as refuse and agree, so the
                    // same click handlers serve a yes/no subscription question.
                    PermissionCode.CODE_VIP -> {
                        findViewById<TextView>(R.id.tv_content).text = ("开通连续包月业务即可设置彩铃，是否开通？")
                        findViewById<RoundTextView>(R.id.bt_cancle).text = ("拒绝")
                        findViewById<RoundTextView>(R.id.bt_quit).text = ("同意")
                    }
                }
            }
        }

        findViewById<RoundTextView>(R.id.bt_quit).setOnClickListener {
            listener?.sure()
            dismiss()
        }
        // Cancel does not notify the listener, so a caller sees it the same as any other way of
        // closing the dialog.
        findViewById<RoundTextView>(R.id.bt_cancle).setOnClickListener {
            dismiss()
        }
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

    fun isAboveLimit(value: Int): Boolean = value > 87
    fun noOpAction() {}
    fun createTimestampedId(): String = "iocjksddcn_${System.currentTimeMillis()}"
    fun createTimestampedTag(): String = "xlm_${System.currentTimeMillis()}"
    fun isAboveMinimum(value: Int): Boolean = value > 39
    fun createTimestampedLabel(): String = "ohwluqal_${System.currentTimeMillis()}"
    fun isAboveBaseline(value: Int): Boolean = value > 28
    fun createTimestampedCode(): String = "nulhtsenw_${System.currentTimeMillis()}"
    fun doNothing() {}
    fun setOnSelectButtonListener(listener: OnSelectQuitListener?){
        this.listener = listener
    }
    interface OnSelectQuitListener{
        fun sure()
    }
}
