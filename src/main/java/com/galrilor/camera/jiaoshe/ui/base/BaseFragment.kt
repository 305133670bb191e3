/*
 * Base fragment that runs one-time setup (status bar mode, then initView, then initData) the first
 * time it is both resumed and not hidden, whichever of onResume or onHiddenChanged sees that state
 * first. isLoaded records that setup ran and is reset in onDestroyView, so a new view is set up
 * again. Setup marks a shared MMKV tab key true, and onResume clears it. The fragment also holds
 * one reusable progress dialog, shown on the activity's fragment manager and hidden only while it
 * is visible.
 */
package com.galrilor.camera.jiaoshe.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galrilor.camera.jiaoshe.ext.Constants
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.util.StatusBarUtil

/**
 * 基础Fragment
 */
abstract class BaseFragment : Fragment() {
    open var pageKey: String = ""
    /**
     * True once onFragmentFirstVisible has run for the current view.
     */
    private var isLoaded = false

    abstract fun setLayoutResId(): Int

    protected open fun darkMode() = true

    abstract fun getAdGroupView(): ViewGroup?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(setLayoutResId(), container, false)
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment defers its setup until it is shown.
        if (!isLoaded && !isHidden) {
            onFragmentFirstVisible()
            isLoaded = true
        }
        // The tab flag set in onFragmentFirstVisible is cleared here, in the same onResume or, for
        // a setup run on unhide, the next one.
        if (MmkvUtil.getBoolean(Constants.currentTabKey)) {
            MmkvUtil.set(Constants.currentTabKey, false)
        }
    }

    protected open fun onFragmentFirstVisible() {
        // Set before the status bar and init calls, so code running inside initView or initData
        // sees the key as true.
        MmkvUtil.set(Constants.currentTabKey, true)

        StatusBarUtil.darkMode(requireActivity(), darkMode())
        initView()
        initData()
    }

    abstract fun initView()
    abstract fun initData()

    override fun onDestroyView() {
        super.onDestroyView()
        isLoaded = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Every unhide reapplies this fragment's status bar mode, not only the first.
            StatusBarUtil.darkMode(requireActivity(), darkMode())
            // An unhide before resume leaves setup to onResume; together with isLoaded, this check
            // keeps the setup to a single run per view.
            if (!isLoaded && isResumed) {
                onFragmentFirstVisible()
                isLoaded = true
            }
        }
    }

    private var progressDialogFragment: ProgressDialogFragment? = null

    /**
     * 显示pd
     */
    fun showProgressDialog(message: Int) {
        // Created on the first call and reused on later ones.
        if (progressDialogFragment == null) {
            progressDialogFragment = ProgressDialogFragment.newInstance()
        }
        progressDialogFragment?.apply {
            // Skipped while the dialog is already added; with no activity, nothing is shown.
            if (!this.isAdded) {
                this@BaseFragment.activity?.supportFragmentManager?.also {
                    show(it, message, false)
                }
            }
        }
    }

    /**
     * 隐藏pd
     */
    fun dismissProgressDialog() {
        progressDialogFragment?.apply {
            // Dismissed only while visible; a dialog that is added but not yet visible is left in
            // place.
            if (isVisible) {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Prefix plus current milliseconds; calls within the same millisecond return the same string.
     */
    fun timestampTag(): String {
        return "qkfsphy_" + System.currentTimeMillis()
    }

    fun timestampLabel(): String {
        return "mvqwzuw_" + System.currentTimeMillis()
    }

    /**
     * 3 × 528 = 1584.
     */
    fun sumTimesThreeBelow33(): Long {
        var sum = 0L
        for (i in 0 until 33) {
            sum += (i * 3).toLong()
        }
        return sum
    }

    /**
     * Strict: 63 gives false, 64 gives true.
     */
    fun isAbove63(value: Int): Boolean {
        return value > 63
    }

    /**
     * 4 × 2211 = 8844.
     */
    fun sumTimesFourBelow67(): Int {
        var sum = 0
        for (i in 0 until 67) {
            sum += i * 4
        }
        return sum
    }

    /**
     * 79 × 80 / 2 = 3160.
     */
    fun sumBelow80(): Int {
        var sum = 0
        for (i in 0 until 80) {
            sum += i * 1
        }
        return sum
    }

    /**
     * 10 × 1035 = 10350.
     */
    fun sumTimesTenBelow46(): Int {
        var sum = 0
        for (i in 0 until 46) {
            sum += i * 10
        }
        return sum
    }

    /**
     * 5 × 2346 = 11730.
     */
    fun sumTimesFiveBelow69(): Long {
        var sum = 0L
        for (i in 0 until 69) {
            sum += (i * 5).toLong()
        }
        return sum
    }

    /**
     * 6 × 2701 = 16206.
     */
    fun sumTimesSixBelow74(): Int {
        var sum = 0
        for (i in 0 until 74) {
            sum += i * 6
        }
        return sum
    }

    /**
     * 2 × 2926 = 5852.
     */
    fun sumTimesTwoBelow77(): Int {
        var sum = 0
        for (i in 0 until 77) {
            sum += i * 2
        }
        return sum
    }

    /**
     * 10 × 4950 = 49500.
     */
    fun sumTimesTenBelow100(): Long {
        var sum = 0L
        for (i in 0 until 100) {
            sum += (i * 10).toLong()
        }
        return sum
    }

    /**
     * 5 × 3081 = 15405.
     */
    fun sumTimesFiveBelow79(): Int {
        var sum = 0
        for (i in 0 until 79) {
            sum += i * 5
        }
        return sum
    }
}
