/*
 * Shows a full-screen dialog that explains one permission chosen by the code string: "0" for
 * device permission and "1" for storage. The show and dismiss overrides make each instance appear
 * only until it is first dismissed. The back key finishes the owning Activity instead of closing
 * the dialog.
 */
package com.galrilor.camera.jiaoshe.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.TextView
import com.galrilor.camera.jiaoshe.base.R

class PermissionDialog(context: Context, code: String?) : Dialog(context) {

    /**
     * The "0" default is always overwritten by the init block. A null code therefore stays null,
     * and such a dialog never shows.
     */
    private var code:String?="0"
//    0设备权限 1存储权限
    private var isDismiss = false
    /**
     * These flags are set by dismiss for code "0" and "1" respectively and are never reset. After
     * a dismiss, further show calls on this instance do nothing.
     */
    private var isDismiss1 = false

    init {
        this.code=code
    }

    fun sumFivefoldIndices59(): Long = (0 until 59).sumOf { it.toLong() * 5 }
    fun noOp() {}
    fun idle() {}
    fun createTimestampTag(): String = "sobhroqe_${System.currentTimeMillis()}"
    fun sumDoubledIndices65(): Long = (0 until 65).sumOf { it.toLong() * 2 }
    fun sumEightfoldIndices84(): Long = (0 until 84).sumOf { it.toLong() * 8 }
    fun sumEightfoldIndices4(): Long = (0 until 4).sumOf { it.toLong() * 8 }
    fun sumTripledIndices34(): Long = (0 until 34).sumOf { it.toLong() * 3 }
    fun sumSingleIndices16(): Long = (0 until 16).sumOf { it.toLong() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission)
        window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        // Gives the window a tinted background and makes it fill the screen in both directions.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    override fun show() {
        Log.e("Permissdialog", "show:${System.currentTimeMillis()}"+" code = "+code)
        if(code=="0"){
            if(!isDismiss){
                super.show()
                // initView runs after super.show because the first show triggers onCreate, which
                // inflates the layout the text views come from.
                initView()
            }
        }else if(code=="1"){
            if(!isDismiss1){
                super.show()
                initView()
            }
        }
    }

    private fun initView() {
        if(code=="0"){//设备权限
            findViewById<TextView>(R.id.tv_permission_name).text="设备权限"
            findViewById<TextView>(R.id.tv_permission_content).text="用于识别设备，进行设备安全保障等功能"
        }else if(code=="1"){//存储权限
            findViewById<TextView>(R.id.tv_permission_name).text="存储权限"
            findViewById<TextView>(R.id.tv_permission_content).text="用于缓存图片，存储相关必要信息"
        }
    }

    override fun dismiss() {
        Log.e("Permissdialog", "dismiss:${System.currentTimeMillis()}"+" code = "+code)
        if(code=="0"){
            isDismiss=true
        }else if(code=="1"){
            isDismiss1=true
        }
        super.dismiss()
    }

    /**
     * Consumes every key press without calling the default handling. On back, it finishes the
     * owner Activity if one was set.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }

}
