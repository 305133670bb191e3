package com.galrilor.camera.jiaoshe.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.AppUtils
import com.galrilor.camera.jiaoshe.util.ResUtil
import com.galrilor.camera.jiaoshe.util.StatusBarUtil

class AboutUsActivity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initView(savedInstanceState: Bundle?) {
    }
    /**
     * 5 × (0+1+…+6) = 5 × 21 = 105.
     */
    fun sumOfFiveTimesIndicesTo7(): Long {
        var accumulator = 0L
        for (step in 0 until 7) {
            accumulator += step * 5L
        }
        return accumulator
    }
    fun runFirstNoOp() {
    }
    /**
     * 2 × (0+1+…+78) = 2 × 3081 = 6162.
     */
    fun sumOfTwiceIndicesTo79(): Long {
        var accumulator = 0L
        for (step in 0 until 79) {
            accumulator += step * 2L
        }
        return accumulator
    }
    fun runSecondNoOp() {
    }
    override fun initData() {
        //沉浸式状态栏处理
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.title_root))

        //设置状态栏字体为暗色
        StatusBarUtil.darkMode(this, true)

        // A version name of 1.2.0 shows as "V1.2.0".
        findViewById<TextView>(R.id.tv_version).text = "V${AppUtils.getAppVersionName()}"

        val imageLogo = findViewById<ImageView>(R.id.v_logo)
        // The logo is looked up by name, so the drawable must keep the name icon_logo.
        val logoResId = ResUtil.getImgResId(this, "icon_logo")
        imageLogo.setImageResource(logoResId)
    }
}
