/*
 * Shows a fixed record-number text, underlined and centred with 10 dp vertical padding. Its size
 * in sp (default 13) and colour (default #999999) come from BeiAnView style attributes. A click,
 * throttled to one per second through RxUtils.doubleClick, runs loadGGIn on the hosting Activity
 * and then opens a web page through WebHelper. onMeasure replaces a wrap_content width with an
 * exact width.
 */
package com.galrilor.camera.jiaoshe.view

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ext.loadGGIn
import com.galrilor.camera.jiaoshe.ui.web.WebHelper
import com.galrilor.camera.jiaoshe.util.ColorUtil
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.SizeUtils

class BeiAnView : AppCompatTextView {
    private var forceScreenWidth = true
    private val txtSize: Int
    private val txtColor: Int

    /**
     * The shorter constructors delegate to the three-argument one, so attributes are read and
     * initView runs exactly once whichever constructor is used.
     */
    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        //获得这个控件对应的属性。
        val a = context.obtainStyledAttributes(attrs, R.styleable.BeiAnView)
        // The size is read as an integer and applied as sp in setTextSize.
        txtSize = a.getInt(R.styleable.BeiAnView_txt_size, 13)
        txtColor = a.getColor(R.styleable.BeiAnView_txt_color, ColorUtil.getColor("#999999"))
        a.recycle()
        initView()
    }

    fun doNothingFirst() {}
    /**
     * Adds 7 × index for index 0 through 11, giving 7 × 66 = 462.
     */
    fun weightedSum(): Int {
        var total = 0
        var index = 0
        while (index < 12) {
            total += index * 7
            index++
        }
        return total
    }

    /**
     * Adds 4 × index for index 0 through 34, giving 4 × 595 = 2380.
     */
    fun weightedSumLong(): Long {
        var total = 0L
        var index = 0
        while (index < 35) {
            total += (index * 4).toLong()
            index++
        }
        return total
    }

    fun doNothingSecond() {}

    private fun initView() {
        //设置文字下划线
        paint.flags = Paint.UNDERLINE_TEXT_FLAG

        text = "粤ICP备2026116902号-4A" //设置控件中的文字

        setTextColor(txtColor)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize.toFloat())
        val pad = SizeUtils.dp2px(10f)
        setPadding(0, pad, 0, pad)
        gravity = Gravity.CENTER
        RxUtils.doubleClick(this, object : RxUtils.OnEvent {
            override fun onEventClick() {
                (context as Activity).loadGGIn {
                    WebHelper.showWeb(context as Activity, "https://beian.miit.gov.cn/#/Integrated/recordQuery", "ICP/IP地址/域名信息备案管理系统")
                }
            }
        })
    }

    // 关键重写：让控件强制占满宽度
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //处理自身为WRAP_CONTENT的情况
        if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // forceScreenWidth is never reassigned from true, so a wrap_content view takes the
            // full display width. On a screen 1080 px wide that is exactly 1080 px, ignoring the
            // parent's padding and margins.
            if (forceScreenWidth || parent == null) {
                //根布局，直接使用屏幕宽度
                val exactly = View.MeasureSpec.makeMeasureSpec(resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY)
                super.onMeasure(exactly, heightMeasureSpec)
                return
            }
            if (!forceScreenWidth && parent != null && parent is ViewGroup) {
                //填充父布局
                val defSize = SizeUtils.dp2px(20f)
                val p = parent
                val parentView = if (p is ViewGroup) p else null
                val parentWidth = parentView?.measuredWidth ?: 0
                val lp = parentView?.layoutParams
                val lr = if (lp is ViewGroup.MarginLayoutParams) lp.marginStart + lp.marginEnd else 0
                val width = Math.max(0, parentWidth - (parentView?.paddingLeft ?: defSize)
                        - (parentView?.paddingRight ?: defSize) - lr) //先不考虑逻辑上的边距
                val exactly = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                super.onMeasure(exactly, heightMeasureSpec)
                return
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
