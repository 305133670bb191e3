package com.galrilor.camera.jiaoshe.ui.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ext.click
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.view.TitleView

class ContactActivity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_contact
    }

    override fun initView(savedInstanceState: Bundle?) {
        //沉浸式状态栏处理
        StatusBarUtil.setPaddingSmart(this, findViewById<TitleView>(R.id.rl_contact_top))

        //设置状态栏字体为暗色
        StatusBarUtil.darkMode(this, true)
    }

    override fun initData() {
        // Replaces any current clipboard content with the fixed text 123456789.
        findViewById<TextView>(R.id.qqfz).click {
            val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", "123456789"))
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Keys made in the same millisecond are identical.
     */
    fun createQzqjiTimestampKey(): String {
        return "qzqji_${System.currentTimeMillis()}"
    }

    fun createMoginxxTimestampKey(): String {
        return "moginxx_${System.currentTimeMillis()}"
    }

    /**
     * The range includes 21 despite the name: 0+1+…+21 = 231.
     */
    fun sumOfIndicesTo21(): Int {
        var total = 0
        for (i in 0 until 22) {
            total += i * 1
        }
        return total
    }
}
