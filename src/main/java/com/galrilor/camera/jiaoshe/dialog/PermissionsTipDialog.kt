/*
 * Shows a centred dialog that tells the user a permission is unavailable and how to turn it on.
 * The constructor stores the context and a permission code. init looks the code up in
 * TopPermissionDataUtil.map to fill the title and guidance text, and falls back to the title and
 * msg fields when there is no entry. The submit button either hands control to an
 * OnSelectQuitListener or, when none is set, opens the system app-details settings page. Both
 * buttons dismiss the dialog afterwards.
 */
package com.galrilor.camera.jiaoshe.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.TextView
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ext.TopPermissionDataUtil
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

class PermissionsTipDialog (context: Context,code:Int) : BaseDialog(context) {

    private var  listener:OnSelectQuitListener ?= null

    //权限标题
    private var title:String = ""
    //提示消息
    private var msg:String = ""
    /**
     * Kept so that init can read the app name and the submit handler can start the settings
     * activity.
     */
    private var tcontext: Context?=null
    private var code = 1
    init {
        this.tcontext = context
        this.code = code
    }

    override fun getContentViewId(): Int {

        return R.layout.dialog_permission_tip
    }

    override fun init() {
        run {
            // A code with an entry wins. For example, an entry whose tip is camera gives a title
            // saying camera permission cannot be used, and a path of Settings > Apps > app name >
            // Permissions > camera.
            val bean = TopPermissionDataUtil.map[code]
            if (bean != null){
                findViewById<TextView>(R.id.tv_title).text = ("无法使用"+bean.tip+"权限")
                findViewById<TextView>(R.id.tv_content).text = ("在【设置】>【应用程序】>【"+tcontext?.resources?.getString(R.string.app_name)+"】>【权限】>【"+bean.tip+"】中启用"+bean.tip+"权限")
            }else{
                // Without an entry, a blank title or msg leaves the layout's default text in
                // place.
                if (!TextUtils.isEmpty(title)){
                    findViewById<TextView>(R.id.tv_title).text = title
                }
                if (!TextUtils.isEmpty(msg)){
                    findViewById<TextView>(R.id.tv_content).text = msg
                }
            }
        }

        findViewById<RoundTextView>(R.id.bt_cancel).setOnClickListener {
            listener?.cancel()
            dismiss()
        }

        findViewById<RoundTextView>(R.id.bt_submit).setOnClickListener {
            // A listener replaces the settings jump entirely; both do not happen.
            if (listener != null){
                listener?.submit()
            }else{
                val localIntent = Intent()
                localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                // The package-scheme URI points APPLICATION_DETAILS_SETTINGS at this app's own
                // details page.
                localIntent.data = Uri.fromParts("package", tcontext?.packageName, null)
                tcontext?.startActivity(localIntent)
            }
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


    fun doNothing() {}
    fun isAboveLimit(value: Int): Boolean = value > 82
    fun sumQuadrupledIndices(): Int { var s = 0; for (i in 0 until 19) s += (i * 4); return s }
    fun noOpAction() {}
    fun sumSeptupledIndices(): Int { var s = 0; for (i in 0 until 16) s += (i * 7); return s }
    fun sumDoubledIndices(): Int { var s = 0; for (i in 0 until 36) s += (i * 2); return s }
    fun createTimestampedKey(): String = "kqjatbmzf_${System.currentTimeMillis()}"
    fun sumIndicesTimes7Long(): Long { var s = 0L; for (i in 0 until 58) s += (i * 7).toLong(); return s }
    fun createTimestampedToken(): String = "rbs_${System.currentTimeMillis()}"
    /**
     * Passing null restores the default of opening the settings page on submit.
     */
    fun setOnSelectButtonListener(listener: OnSelectQuitListener?){
        this.listener = listener
    }

    /**
     * cancel fires from the cancel button and submit from the confirm button, each just before the
     * dialog dismisses.
     */
    interface OnSelectQuitListener{
        fun cancel()
        fun submit()
    }

}
