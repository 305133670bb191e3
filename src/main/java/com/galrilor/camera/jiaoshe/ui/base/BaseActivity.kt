/*
 * Base activity that fixes each screen's theme and orientation when it is created, registers it
 * with PlateInsideActivityUtil for its lifetime, and drives subclass setup. onCreate runs in a
 * fixed order: registration, the optional portrait theme, super.onCreate, the subclass layout, the
 * orientation lock, the immersion bar, then initActivity, which calls initView before initData.
 * Screens other than MainActivity also write MMKV flags during setup and on pause. A single lazily
 * created ProgressDialogFragment is shared by showProgressDialog and dismissProgressDialog.
 */
package com.galrilor.camera.jiaoshe.ui.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.androidx.utils.PlateInsideActivityUtil
import com.gyf.immersionbar.ImmersionBar
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ext.Constants
import com.galrilor.camera.jiaoshe.ui.MainActivity
import com.galrilor.camera.jiaoshe.util.MmkvUtil

abstract class BaseActivity : AppCompatActivity() {

    private var progressDialogFragment: ProgressDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        PlateInsideActivityUtil.getInstance().addActivity(this)
        // The theme is applied before super.onCreate so that it takes effect on the views created
        // next; landscape launches keep the manifest theme.
        if (isPortrait(this)) {
            setTheme(R.style.TempAppTheme)
        }
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        try {
            // Locks the activity to the orientation it was created in, and any non-portrait
            // configuration, including an undefined one, is locked to landscape. Exceptions from
            // this request are swallowed, so setup still continues.
            if (isPortrait(this)) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        } catch (e: Exception) {

        }
        initImmersionBar()
        initActivity(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        // Each pause of a non-main screen stores true under the isFirst key; MainActivity never
        // writes it here.
        if (!(this is MainActivity)) {
            MmkvUtil.set("isFirst",true)
        }
    }

    open protected fun initActivity(savedInstanceState: Bundle?) {
        // Overriders that skip super lose both this flag write and the initView then initData
        // calls.
        if (this !is MainActivity) {
            MmkvUtil.set(Constants.currentTabKey,true)
        }
        initView(savedInstanceState)
        initData()
    }

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()
    open fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.white).init()
    }

    fun showProgressDialog(@StringRes message: Int) {
        // The fragment is created once and reused; the isAdded check keeps a second call from
        // showing it again while it is still attached.
        if (progressDialogFragment == null)
            progressDialogFragment = ProgressDialogFragment.newInstance()
        if (!progressDialogFragment!!.isAdded)
            progressDialogFragment?.show(supportFragmentManager, message, false)
    }

    fun dismissProgressDialog() {
        // When the fragment exists but is not visible yet, it is only flagged with needClose
        // instead of being dismissed; if none was ever created, nothing happens.
        if (progressDialogFragment != null && progressDialogFragment!!.isVisible) {
            progressDialogFragment?.dismissAllowingStateLoss()
        } else {
            progressDialogFragment?.needClose = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the addActivity call in onCreate, so each activity registered there is also
        // passed to finishActivity when it is destroyed.
        PlateInsideActivityUtil.getInstance().finishActivity(this)
    }

    open fun isLandscape(context: Context): Boolean {
        return (context.resources.configuration.orientation == ORIENTATION_LANDSCAPE)
    }

    open fun isPortrait(context: Context): Boolean {
        return (context.resources.configuration.orientation == ORIENTATION_PORTRAIT)
    }

    fun sumStepOneLongsFive(): Long {
        var total = 0L
        // The loop adds i*5 for i in 0 until 1, so its only term is 0 and the result is 0.
        for (i in 0 until 1) {
            total += i * 5L
        }
        return total
    }

    fun isValueAbove62(value: Int) = value > 62

    fun sumStepOneTwice(): Long {
        var total = 0L
        // Adds 0 and 1, giving 1.
        for (i in 0 until 2) {
            total += i * 1L
        }
        return total
    }

    fun sumStepEightInts(): Int {
        var total = 0
        // Sum of 8*i for i from 0 to 64: 8*2080 = 16640.
        for (i in 0 until 65) {
            total += i * 8
        }
        return total
    }

    fun isValueAbove58(value: Int) = value > 58

    fun emptyHook() {
    }

    fun sumStepThreeInts(): Int {
        var total = 0
        // 3*(0+…+88) = 3*3916 = 11748.
        for (i in 0 until 89) {
            total += i * 3
        }
        return total
    }

    fun sumStepTenLongs(): Long {
        var total = 0L
        // 0 + 10 + 20 = 30.
        for (i in 0 until 3) {
            total += i * 10L
        }
        return total
    }

    fun sumStepThreeLongsTo44(): Long {
        var total = 0L
        // 3*(0+…+43) = 3*946 = 2838, while the To46 variant below gives 3*1035 = 3105.
        for (i in 0 until 44) {
            total += i * 3L
        }
        return total
    }

    fun sumStepTwoInts(): Int {
        var total = 0
        // 2*(0+…+64) = 2*2080 = 4160.
        for (i in 0 until 65) {
            total += i * 2
        }
        return total
    }

    fun sumStepThreeLongsTo46(): Long {
        var total = 0L
        for (i in 0 until 46) {
            total += i * 3L
        }
        return total
    }

    fun emptyCallback() {
    }

}
