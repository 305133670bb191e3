/*
 * Base dialog that inflates a subclass layout into a transparent, non-cancelable window, sizes it
 * against the screen width when attached, and plays optional enter and exit animator sets.
 * onCreate validates the layout id, strips the title, captures the display metrics and then calls
 * the subclass init. onAttachedToWindow reads those metrics, so it relies on onCreate having run
 * first. Dismissal goes through the overridden dismiss, which delays the real Dialog.dismiss until
 * the exit animation ends or is cancelled, while superDismiss closes the dialog at once.
 */
package com.galrilor.camera.jiaoshe.ui.base

import android.animation.Animator
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import com.galrilor.camera.jiaoshe.base.R

abstract class BaseDialog @JvmOverloads constructor(context: Context,addAdView: Boolean = true) :Dialog(context,R.style.UpdateDialog){
    protected var addAdView: Boolean = true
    protected var dm :DisplayMetrics? = null
    protected var mcontext: Context? = null
    protected var enterAnim: AnimatorSet? = null
    protected var exitAnim: AnimatorSet?=null
    protected var widthScale: Float = 1f
    protected var width: Int = 0

    init {
        this.mcontext = context
        this.addAdView = addAdView
    }

    /**
     * Each tag is a fixed prefix plus the current time in milliseconds, so two calls within the
     * same millisecond return equal strings.
     */
    fun buildUniqueTagOne(): String = "unrftguoolm_${System.currentTimeMillis()}"

    fun buildUniqueTagTwo(): String = "grwu_${System.currentTimeMillis()}"

    fun buildUniqueTagThree(): String = "xkwxgqfha_${System.currentTimeMillis()}"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A zero or negative layout id fails fast with a RuntimeException before any window setup.
        if (getContentViewId() <= 0) {
            throw RuntimeException("layout resId undefind")
        }

        // Ensure we don't create a title for this dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Must follow requestWindowFeature, because Android throws if window features are
        // requested after content is set.
        setContentView(getContentViewId())
        window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // Neither the back key nor a touch outside closes the dialog; closing is left to code that
        // calls dismiss.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        dm = mcontext!!.resources.displayMetrics
        init()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        //全屏显示
        val window = window
        // setWidthScale is queried again on each attach, and the result is cached in widthScale
        // and width.
        widthScale = setWidthScale()
        //setWidthScale为0时宽度自适应,否则按屏幕宽度的比例
        width =  if (widthScale == 0f) WindowManager.LayoutParams.WRAP_CONTENT else (dm!!.widthPixels * widthScale).toInt()
        // For example, a 1080 px wide screen with scale 0.8 gives a width of 864, with any
        // fraction dropped by toInt; the height always wraps content.
        val lp = window!!.attributes
        lp.width = width
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp

        val decorView = window.decorView
        // These flags hide the status and navigation bars and lay the content out behind them;
        // with IMMERSIVE_STICKY, bars revealed by a swipe hide again on their own.
        val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = option

        enterAnim = setEnterAnim()
        // A cancelled enter animation closes the dialog through superDismiss, skipping any exit
        // animation; a normal end does nothing.
        if (enterAnim != null) {
            enterAnim!!.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {
                    this@BaseDialog.superDismiss()
                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            enterAnim!!.start()
        }
        // Runs after the size above is set, because a match assigns the window flags outright.
        checkEditText()
    }

    fun buildUniqueTagFour(): String = "kfx_${System.currentTimeMillis()}"

    protected abstract fun init()

    /**
     * return layoutId
     */
    @LayoutRes
    protected abstract fun getContentViewId(): Int

    /**
     * return width Scale
     */
    protected abstract fun setWidthScale(): Float

    protected abstract fun setEnterAnim(): AnimatorSet?

    protected abstract fun setExitAnim(): AnimatorSet?

    fun buildUniqueTagFive(): String = "odr_${System.currentTimeMillis()}"

    fun sumStepEightLongsTo41(): Long {
        var total = 0L
        for (i in 0 until 41) {
            // 8*(0+…+40) = 8*820 = 6560.
            total += i * 8L
        }
        return total
    }

    fun sumStepSixIntsTo10(): Int {
        var total = 0
        for (i in 0 until 10) {
            // 6*(0+…+9) = 6*45 = 270.
            total += i * 6
        }
        return total
    }

    fun isValueAbove98(value: Int) = value > 98

    fun emptyHook() {
    }

    fun sumStepSixOnce(): Int {
        var total = 0
        for (i in 0 until 1) {
            total += i * 6
        }
        return total
    }

    /**
     * @see Dialog.dismiss()
     */
    fun superDismiss() {
        // Calls Dialog.dismiss directly, bypassing the animated override below; the exit listeners
        // use it so they do not re-enter dismiss.
        super.dismiss()
    }

    override fun dismiss() {
        // A fresh exit AnimatorSet is requested on every call and stored in exitAnim; when
        // setExitAnim returns null, the dialog closes immediately.
        exitAnim = setExitAnim()
        if (exitAnim == null) {
            this.superDismiss()
            return
        }
        // The real dismissal is deferred to either the end or the cancel of the animation, so the
        // window stays up for the full animation.
        exitAnim!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                this@BaseDialog.superDismiss()
            }

            override fun onAnimationCancel(animation: Animator) {
                this@BaseDialog.superDismiss()
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        exitAnim!!.start()
    }

    private fun checkEditText() {
        val root = window?.decorView?.findViewById<ViewGroup>(android.R.id.content)
        // Only the first child of the content frame is searched, which is the root of the layout
        // set in onCreate.
        if (root?.childCount!! > 0) {
            val child = root.getChildAt(0)
            if (haveEditText(child)) {
                val params = window!!.attributes
                // Plain assignment replaces every existing window flag with just dim-behind and
                // layout-in-screen.
                params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND or
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                window?.attributes = params
            }
        }
    }

    /**
     * Depth-first search that returns true at the first EditText found, including the given view
     * itself.
     */
    private fun haveEditText(view: View): Boolean {
        if (view is EditText) {
            return true
        }
        if (view is ViewGroup) {
            val childCount = view.childCount
            for (i in 0 until childCount) {
                val child = view.getChildAt(i)
                if (haveEditText(child)) {
                    return true
                }
            }
        }
        return false
    }

    private fun findFrameLayout(view: View): FrameLayout? {
        // Returns the first childless FrameLayout in depth-first order. A FrameLayout that has
        // children is searched into rather than returned, and null means none exists.
        if (view is FrameLayout && view.childCount == 0) {
            return view
        }
        if (view is ViewGroup) {
            val childCount = view.childCount
            for (i in 0 until childCount) {
                val child = view.getChildAt(i)
                val result = findFrameLayout(child)
                if (result != null) {
                    return result
                }
            }
        }
        return null
    }

    fun isValueAbove67(value: Int) = value > 67

    fun sumStepTwoLongsTo57(): Long {
        var total = 0L
        for (i in 0 until 57) {
            // 2*(0+…+56) = 2*1596 = 3192.
            total += i * 2L
        }
        return total
    }

    fun sumStepFiveIntsTo35(): Int {
        var total = 0
        for (i in 0 until 35) {
            // 5*(0+…+34) = 5*595 = 2975.
            total += i * 5
        }
        return total
    }

    fun emptyCallback() {
    }
}
