/*
 * Base for activities shown as full-screen dialogs. It applies the dialog theme before
 * super.onCreate, locks portrait, clears the window background, and then runs initView followed by
 * initData. Instances are registered with PlateInsideActivityUtil on creation and passed to its
 * finishActivity on destroy, and the back key is ignored.
 */
package com.galrilor.camera.jiaoshe.ui.base

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.androidx.utils.PlateInsideActivityUtil
import com.gyf.immersionbar.ImmersionBar
import com.galrilor.camera.jiaoshe.base.R

/**
 * 描述:全屏Dialog父类
 */
abstract class BaseDialogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set first, ahead of super.onCreate, so the dialog theme applies to the inflated layout;
        // unlike in BaseActivity, this happens in every orientation.
        setTheme(R.style.activity_dialog)
        PlateInsideActivityUtil.getInstance().addActivity(this)
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        try {
            // Always portrait, whatever orientation the activity was launched in; a failure here
            // is swallowed.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        if (windowManager?.defaultDisplay != null) {
            window?.decorView?.setBackgroundColor(Color.parseColor("#00000000")) // 设置透明背景
        }
        initImmersionBar()
        initActivity(savedInstanceState)
    }

    open protected fun initActivity(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initData()
    }

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    open fun initImmersionBar() {
        // Uses a black navigation bar where BaseActivity uses white.
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.color_000000).init()
    }


    override fun onBackPressed() {
        //点击返回键不关闭dialog
    }


    override fun onDestroy() {
        super.onDestroy()
        PlateInsideActivityUtil.getInstance().finishActivity(this)
    }

    fun buildUniqueTagSix(): String = "dcpzumhnh_${System.currentTimeMillis()}"

    fun sumStepOneLongsTo56(): Long {
        var total = 0L
        // 0+…+55 = 1540.
        for (i in 0 until 56) {
            total += i * 1L
        }
        return total
    }

    fun sumStepSevenInts(): Int {
        var total = 0
        for (i in 0 until 60) {
            // 7*(0+…+59) = 7*1770 = 12390.
            total += i * 7
        }
        return total
    }

    fun sumStepFiveLongsTo97(): Long {
        var total = 0L
        // 5*(0+…+96) = 5*4656 = 23280.
        for (i in 0 until 97) {
            total += i * 5L
        }
        return total
    }

    fun isValueAbove25(value: Int) = value > 25

    fun isValueAbove70(value: Int) = value > 70

    fun isValueAbove46(value: Int) = value > 46

    fun sumStepThreeIntsTo31(): Int {
        var total = 0
        for (i in 0 until 31) {
            // 3*(0+…+30) = 3*465 = 1395.
            total += i * 3
        }
        return total
    }

    fun isValueAbove63(value: Int) = value > 63
}
