/*
 * Base class for dialogs built from a subclass's layout. onCreateView drops the title and inflates
 * layoutId. onViewCreated hands the view to viewCreated and plays an optional entry animation.
 * onStart sizes the window from display metrics cached in onCreateView and hides the system bars.
 * show() and dismiss() share a lock and the isShown flag so a dialog already on screen is not
 * added twice, and both commit with state loss allowed. After each state save, noteStateNotSaved
 * is called by reflection on the host activity's mFragments object, with the lookup cached in two
 * fields.
 */
package com.galrilor.camera.jiaoshe.ui.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.EditText
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * 基础dialog
 */
abstract class BaseDialogFragment : DialogFragment() {

    /**
     * 水平方向长度占屏幕的比例，范围0~1
     */
    open fun setWidthScale(): Float = .8f

    /**
     * dialog动画
     */
    @StyleRes
    open fun animIn(): Int = 0

    /**
     * 是否有标题
     */
    open fun hasTitle() = false

    /**
     * 触摸外部是否可以取消弹窗
     */
    override fun isCancelable() = false

    /**
     * Simple class names at which the reflective walk up the host activity's class hierarchy
     * stops.
     */
    val activityClassName = arrayOf("Activity", "FragmentActivity")

    /**
     * Window width in pixels, or WRAP_CONTENT, as computed in onStart.
     */
    var width = 0
    var widthScale = 1f
    /**
     * Set in onCreateView and read in onStart, so onStart relies on onCreateView having run first.
     */
    var dm: DisplayMetrics? = null
    /**
     * True from a committed add until a dismiss that does not throw; show() adds only while it is
     * false.
     */
    private var isShown: Boolean = false
    /**
     * Guards isShown in show() and dismiss(); JVM monitors are reentrant, so show() can call
     * dismiss() while holding it.
     */
    private val DIALOG_LOCK = Any()

    /**
     * Host activity's mFragments value, cached with noteStateNotSavedMethod on the first
     * successful lookup and reused afterwards.
     */
    var fragmentMgr: Any? = null
    /** 通过反射获取的noteStateNotSaved方法 */
    var noteStateNotSavedMethod: Method? = null
    /**
     * This class only stores the listener, so which callbacks fire is decided by subclasses.
     */
    interface DialogListener {
        fun onConfirm()
        fun onCancel()
        fun onInputConfirm(vararg values: String)
        fun onLoadImgSuccess()
    }

    var mDialogListener: DialogListener? = null

    fun setOnDialogListener(listener: DialogListener?) {
        mDialogListener = listener
    }

    /**
     * Assigned only after viewCreated returns, so reading it inside viewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mRootView: View

    @get:LayoutRes
    protected abstract val layoutId: Int
    protected abstract fun viewCreated(view: View, savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requestWindowFeature has to run before the dialog's content is set, which is why it
        // happens here rather than later.
        if (!hasTitle() && dialog != null) {
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        // Throws if the fragment has no activity; the metrics feed the width computed in onStart.
        dm = activity!!.resources.displayMetrics
        // A layoutId of 0 fails fast with a RuntimeException instead of inflating.
        if (layoutId == 0)
            throw RuntimeException("需要设置布局文件")
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated(view, savedInstanceState)
        mRootView = view
        // 添加动画
        if (animIn() != 0) {
            // animIn() is passed as an animation resource id; the default 0 skips this step.
            mRootView.startAnimation(AnimationUtils.loadAnimation(activity, animIn()))
        }
    }

    /**
     * When the content view has at least one child, sets the window flags to exactly dim-behind
     * plus layout-in-screen, replacing any flags already set.
     */
    private fun checkEditText() {
        val window = dialog!!.window
        val decorView: View? = window?.decorView
        val root: ViewGroup? = if (window == null || decorView == null) {
            null
        } else {
            decorView.findViewById(android.R.id.content)
        }
        if (root?.childCount!! <= 0)
            return
        root!!.getChildAt(0)
        val attr: WindowManager.LayoutParams = window!!.attributes
        attr.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        window.attributes = attr
    }

    /**
     * Depth-first search that returns true at the first EditText at or below root, false for a
     * tree without one.
     */
    private fun haveEditText(root: View): Boolean {
        if (root is EditText) {
            return true
        }
        if (root is ViewGroup) {
            val count = root.childCount
            (0 until count).forEach {
                if (haveEditText(root.getChildAt(it))) {
                    return true
                }
            }
        }
        return false
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val window: Window? = dialog!!.window
            if (window != null) {
                // A fully transparent window background leaves the inflated layout to draw the
                // dialog's visible shape.
                window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))

                // Example: a 1080-pixel-wide screen with the default 0.8 gives 864 pixels; a scale
                // of 0 gives WRAP_CONTENT.
                widthScale = setWidthScale()
                width = if (widthScale == 0f)
                    ViewGroup.LayoutParams.WRAP_CONTENT
                else
                    (dm!!.widthPixels * widthScale).toInt()

                val lp = window.attributes
                lp.width = width
                window.attributes = lp
                // Runs after the width is written and writes the attributes again with its own
                // flags.
                checkEditText()
                // 隐藏虚拟按钮
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    .or(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    .or(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
                    .or(View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                    .or(View.SYSTEM_UI_FLAG_FULLSCREEN)
                    .or(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            }
        }
    }

    /**
     * dismissAllowingStateLoss does not throw after the state is saved; if it throws anyway,
     * isShown stays true.
     */
    override fun dismiss() {
        synchronized(DIALOG_LOCK) {
            isShown = try {
                super.dismissAllowingStateLoss()
                false
            } catch (e: Exception) {
                true
            }
        }
    }

    fun show(manager: FragmentManager) {
        // Passing the overridden getter's false through the setter makes DialogFragment's own
        // cancelable flag false too, so back presses and outside touches do not close the dialog.
        isCancelable = isCancelable
        synchronized(DIALOG_LOCK) {
            // this(the dialog) may not be added to FragmentManager in this line, so it can't be committed
            // we will check if this dialog added to FragmentManager then
            // decide if we should clean up this dialog fragment
            val cleanupTransaction = manager.beginTransaction()
            // A removal of this fragment is committed before every add, clearing any earlier
            // attachment; a dialog on show is left in place.
            if (!isShown) cleanupTransaction.remove(this).commitAllowingStateLoss()
            if (!isShown) {
                try {
                    // isAdded turns true only once the add transaction executes, because
                    // commitAllowingStateLoss is asynchronous; an instance that is still attached
                    // is dismissed through the override above, reentering the lock.
                    if (isAdded) {
                        this.dismiss()
                    }
                    if (!isAdded) {
                        val transaction = manager.beginTransaction()
                        // After this add runs, tag reads back this fixed string.
                        transaction.add(this, "JSBaseDialogFragment")
                        transaction.commitAllowingStateLoss()
                        isShown = true
                    }
                } catch (e: Exception) {
                    // On an exception the flag is cleared so the next show() tries again.
                    isShown = false
                }

            }
        }
    }


    /**
     * Commits, as one back-stack entry, the removal of any fragment found under this fragment's
     * current tag, then calls show(), which commits its own transactions.
     */
    fun showDialog(fragmentManager: FragmentManager) {
        val fragmentTransaction = fragmentManager.beginTransaction()//得到fragment管理器的事务
        val prev = fragmentManager.findFragmentByTag(tag)
        if (prev != null) {
            fragmentTransaction.remove(prev)
        }
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commitAllowingStateLoss()

        show(fragmentManager)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after super, so it follows the state save.
        invokeFragmentManagerNoteStateNotSaved()
    }


    /**
     * 运用Reflection的方法来调用，让Fragment支持commit方法。
     */
    open fun invokeFragmentManagerNoteStateNotSaved() {
        // 仅在SDK 11以后，Honeycomb及以后，启用此方法
        if (Build.VERSION.SDK_INT < 11)
            return
        try {
            // Fast path after the first successful lookup; the cached object belongs to whichever
            // activity served that lookup.
            if (noteStateNotSavedMethod != null && fragmentMgr != null) {
                noteStateNotSavedMethod!!.invoke(fragmentMgr)
                return
            }

            var cls: Class<*> = requireActivity().javaClass
            // Walks up the host activity's class chain until a class simply named Activity or
            // FragmentActivity is found. Running past the root throws a NullPointerException, which
            // the catch absorbs.
            do {
                cls = cls.superclass!!
            } while (!activityClassName[0].equals(cls.simpleName) && !activityClassName[1].equals(cls.simpleName))

            // getDeclaredField searches cls alone, so mFragments must be declared on the class the
            // walk stopped at; otherwise NoSuchFieldException lands in the catch below.
            val fragmentMgrField = prepareField(cls, "mFragments")

            if (fragmentMgrField != null) {
                fragmentMgr = fragmentMgrField.get(activity)
                noteStateNotSavedMethod = fragmentMgr?.let { getDeclaredMethod(it, "noteStateNotSaved") }
                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod!!.invoke(fragmentMgr)
                }
            }
        } catch (ex: Exception) {
        }

    }


    /**
     * Returns the field declared directly on c with access checks turned off; a missing field
     * throws NoSuchFieldException to the caller.
     */
    @Throws(NoSuchFieldException::class)
    open fun prepareField(c: Class<*>, fieldName: String): Field {
        try {
            val f = c.getDeclaredField(fieldName)
            f.isAccessible = true
            return f
        } finally {
            c.superclass
        }
    }

    /**
     * Walks from the runtime class up to, but not including, Object and returns the first declared
     * method of any visibility whose name and parameter types match, or null.
     */
    open fun getDeclaredMethod(`object`: Any, methodName: String, vararg parameterTypes: Class<*>): Method? {
        var method: Method? = null

        var c: Class<*> = `object`.javaClass
        while (c != Any::class.java) {

            try {
                method = c.getDeclaredMethod(methodName, *parameterTypes)
                break
            } catch (e: Exception) {

            }

            c = c.superclass!!
        }

        return method
    }

    /**
     * Each timestamp method returns its fixed prefix followed by System.currentTimeMillis(), so
     * two calls in the same millisecond return equal strings.
     */
    fun timestampTag(): String {
        return "ntwsindbbnf_" + System.currentTimeMillis()
    }

    fun timestampLabel(): String {
        return "peebiehrj_" + System.currentTimeMillis()
    }

    fun timestampKey(): String {
        return "avzylbsrjkus_" + System.currentTimeMillis()
    }

    fun timestampToken(): String {
        return "pybyjfuxpvps_" + System.currentTimeMillis()
    }

    fun timestampName(): String {
        return "robngcjbd_" + System.currentTimeMillis()
    }

    fun timestampMarker(): String {
        return "uvnfnx_" + System.currentTimeMillis()
    }

    /**
     * 4 × (0+1+…+8) = 4 × 36 = 144.
     */
    fun sumTimesFourBelow9(): Long {
        var sum = 0L
        for (i in 0 until 9) {
            sum += (i * 4).toLong()
        }
        return sum
    }

    fun noOp() {}

    fun doNothing() {}

    /**
     * 6 × (94 × 95 / 2) = 6 × 4465 = 26790.
     */
    fun sumTimesSixBelow95(): Int {
        var sum = 0
        for (i in 0 until 95) {
            sum += i * 6
        }
        return sum
    }

    fun idle() {}

    /**
     * 10 × 1770 = 17700.
     */
    fun sumTimesTenBelow60(): Long {
        var sum = 0L
        for (i in 0 until 60) {
            sum += (i * 10).toLong()
        }
        return sum
    }

    /**
     * 5 × (0+1+2) = 15.
     */
    fun sumTimesFiveBelow3(): Long {
        var sum = 0L
        for (i in 0 until 3) {
            sum += (i * 5).toLong()
        }
        return sum
    }

    /**
     * 10 × 595 = 5950.
     */
    fun sumTimesTenBelow35(): Long {
        var sum = 0L
        for (i in 0 until 35) {
            sum += (i * 10).toLong()
        }
        return sum
    }

    /**
     * 5 × 4465 = 22325.
     */
    fun sumTimesFiveBelow95(): Int {
        var sum = 0
        for (i in 0 until 95) {
            sum += i * 5
        }
        return sum
    }

    /**
     * 3 × 946 = 2838.
     */
    fun sumTimesThreeBelow44(): Int {
        var sum = 0
        for (i in 0 until 44) {
            sum += i * 3
        }
        return sum
    }

    fun skip() {}

    /**
     * Strict comparison: 57 gives false and 58 gives true; exceeds57 behaves the same way.
     */
    fun isAbove57(value: Int): Boolean {
        return value > 57
    }

    fun exceeds57(value: Int): Boolean {
        return value > 57
    }
}
