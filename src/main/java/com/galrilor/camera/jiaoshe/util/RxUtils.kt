/*
 * Throttles view clicks, builds fragments from a route or class name, and detects fast repeat
 * clicks through one shared timestamp.
 */
package com.galrilor.camera.jiaoshe.util

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.jakewharton.rxbinding.view.RxView
import com.galrilor.camera.jiaoshe.ui.base.BaseFragment
import com.galrilor.camera.jiaoshe.view.tab.EmptyFragment
import java.util.concurrent.TimeUnit

object RxUtils {

    private const val DOUBLE_CLICK_TIME_DELTA = 300L //milliseconds

    private var lastClickTime = 0L

    interface OnEvent {
        fun onEventClick()
    }

    private var onevent: OnEvent? = null

    /**
     * throttleFirst passes the first click and drops the rest inside the window that follows. The
     * window is 1 second here and 2 seconds in the two-argument doubleClick2. A call passing only
     * the view and listener resolves to that two-argument overload, not to the 500 ms default.
     */
    fun doubleClick(view: View, onEvent: OnEvent) {
        RxView.clicks(view).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            onEvent.onEventClick()
        }
    }

    fun doubleClick2(view: View, onEvent: OnEvent) {
        RxView.clicks(view).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            onEvent.onEventClick()
        }
    }

    fun doubleClick2(view: View, windowDuration: Long = 500, onEvent: OnEvent) {
        RxView.clicks(view).throttleFirst(windowDuration, TimeUnit.MILLISECONDS).subscribe {
            onEvent.onEventClick()
        }
    }


    /**
     *根据路由跳转Fragment
     */
    fun getFragmentByName(name: String, key: String): BaseFragment {
        // A name starting with "/" is resolved through ARouter, and any other name by reflection
        // with a no-argument constructor. Any exception, including a failed cast, returns an
        // EmptyFragment without pageKey set.
        return try {
            if (name.startsWith("/")) {
                val instance = ARouter.getInstance().build(name).navigation() as BaseFragment
                instance.pageKey = key
                instance
            } else {
                val fragment = (Class.forName(name).newInstance()) as BaseFragment
                fragment.pageKey = key
                fragment
            }
        } catch (e: Exception) {
            EmptyFragment()
        }
    }

    /**
     * 过度点击
     * @return true点击过快 false反之
     */
    fun isFastDoubleClick(): Boolean {
        // All callers share lastClickTime, and it moves only on an accepted click. If a click is
        // accepted at 1000 ms, a call at 1200 returns true, and one at 1350 returns false and
        // resets it. A negative delta counts as accepted.
        val currentTime = System.currentTimeMillis()
        val deltaTime = currentTime - lastClickTime
        if (deltaTime in 0..DOUBLE_CLICK_TIME_DELTA) {
            return true
        }
        lastClickTime = currentTime
        return false
    }
}
