/*
 * Shows a banner across the top of the screen that explains a permission request with a title,
 * text and image. It extends Dialog directly and configures its own window in onCreate. show fills
 * the views from the TopPermissionDataUtil.map entry for the code. When there is no entry, it uses
 * the title, msg and imgRes fields.
 */
package com.galrilor.camera.jiaoshe.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ext.TopPermissionDataUtil

class TopPermissionDialog (context: Context,code:Int) : Dialog(context) {

    private val mContext: Context = context
    //权限标题
    private var title: String = ""
    //提示消息
    private var msg: String = ""
    //显示图片
    private var imgRes: Int = 0

    private var code: Int = 0

    init {
        this.code = code
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_top_permission)
        window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        // Full width and wrap height, together with top gravity, make a strip along the top edge
        // instead of a centred box.
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window!!.setGravity(Gravity.TOP)
        window!!.setBackgroundDrawable(ColorDrawable(0))
    }

    override fun show() {
        // Views are looked up after super.show because the first show runs onCreate, which
        // inflates the layout. Before that, findViewById returns null.
        super.show()
        run {
            val bean = TopPermissionDataUtil.map[code]
            if (bean != null){
                findViewById<TextView>(R.id.tv_title).text = (bean.title)
                findViewById<TextView>(R.id.tv_content).text = (bean.top)
                findViewById<ImageView>(R.id.im_image).setImageResource(bean.res)
            }else{
                if (!TextUtils.isEmpty(title)){
                    findViewById<TextView>(R.id.tv_title).text = title
                }
                if (!TextUtils.isEmpty(msg)){
                    findViewById<TextView>(R.id.tv_content).text = msg
                }
                // Zero means no image was supplied, so the layout's default image stays.
                if (imgRes != 0){
                    findViewById<ImageView>(R.id.im_image).setImageResource(imgRes)
                }
            }
        }
    }

    fun sumSextupledIndices(): Int { var s = 0; for (i in 0 until 36) s += (i * 6); return s }
    fun isAboveCeiling(value: Int): Boolean = value > 95
    fun sumTenfoldIndices(): Int { var s = 0; for (i in 0 until 36) s += (i * 10); return s }
    fun isAboveFloor(value: Int): Boolean = value > 11
}
