/*
 * Base activity that hosts one BaseFragment subclass. initView pads the view named by paddingId
 * for the status bar, applies the status bar mode, and on a fresh start adds the fragment from
 * initFragment into the fragmentId container. isDarkMode drives both the layout choice and the
 * status bar mode, so one override switches both.
 */
package com.galrilor.camera.jiaoshe.ui.base

import android.os.Bundle
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.util.StatusBarUtil

abstract class BaseFragmentActivity<T : BaseFragment> : BaseActivity() {
    /**
     * Built by initFragment at most once per activity instance.
     */
    private var fragment: T? = null
    open fun paddingId(): Int = R.id.title_root
    open fun fragmentId(): Int = R.id.v_main

    override fun setLayoutId(): Int {
        // Overriding isDarkMode swaps the whole layout; paddingId and fragmentId default to ids
        // looked up in whichever layout is chosen.
        return if (isDarkMode()) R.layout.activity_fragment_dark else R.layout.activity_fragment
    }

    override fun initView(savedInstanceState: Bundle?) {
        paddingId().apply {
            // The view found by paddingId receives the status-bar padding.
            StatusBarUtil.setPaddingSmart(this@BaseFragmentActivity, findViewById(this))
        }
        StatusBarUtil.darkMode(this@BaseFragmentActivity, isDarkMode())
        if (fragment == null) {
            fragment = initFragment()
        }
        // Uses commit rather than commitAllowingStateLoss, so this must run before the activity
        // saves its state. A recreated activity keeps the fragment restored from its saved state.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(fragmentId(), fragment!!).commit()
    }

    abstract fun initFragment(): T

    override fun initData() {
    }

    open fun isDarkMode(): Boolean = false

    /**
     * 6 × 1275 = 7650.
     */
    fun sumTimesSixBelow51(): Long {
        var sum = 0L
        for (i in 0 until 51) {
            sum += (i * 6).toLong()
        }
        return sum
    }

    /**
     * Strict: 42 gives false, 43 gives true.
     */
    fun isAbove42(value: Int): Boolean {
        return value > 42
    }

    /**
     * 4 × 4560 = 18240.
     */
    fun sumTimesFourBelow96(): Int {
        var sum = 0
        for (i in 0 until 96) {
            sum += i * 4
        }
        return sum
    }

    /**
     * 7 × 1035 = 7245.
     */
    fun sumTimesSevenBelow46(): Long {
        var sum = 0L
        for (i in 0 until 46) {
            sum += (i * 7).toLong()
        }
        return sum
    }

    /**
     * 4 × 1830 = 7320.
     */
    fun sumTimesFourBelow61(): Int {
        var sum = 0
        for (i in 0 until 61) {
            sum += i * 4
        }
        return sum
    }

    /**
     * 2 × 1081 = 2162.
     */
    fun sumTimesTwoBelow47(): Int {
        var sum = 0
        for (i in 0 until 47) {
            sum += i * 2
        }
        return sum
    }

    /**
     * 5 × 666 = 3330.
     */
    fun sumTimesFiveBelow37(): Int {
        var sum = 0
        for (i in 0 until 37) {
            sum += i * 5
        }
        return sum
    }
}
