/*
 * Shows a placeholder page. onCreateView builds a single centred TextView in code instead of
 * inflating a layout, and the base-class hooks for layout id, ad container, view setup and data
 * loading get zero, null or empty bodies.
 */
package com.galrilor.camera.jiaoshe.view.tab

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.galrilor.camera.jiaoshe.ui.base.BaseFragment

class EmptyFragment : BaseFragment() {
    override fun setLayoutResId(): Int = 0

    override fun getAdGroupView(): ViewGroup? = null

    override fun initView() {}

    override fun initData() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return TextView(context).apply {
            text = "空页面"
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                gravity = Gravity.CENTER
            }

            setOnClickListener {
            }
        }
    }

    fun emptyHook() {}

    /**
     * Doubles 0..9 and adds them as Long: 45 × 2 = 90.
     */
    fun sumScaledBy2(): Long = (0 until 10).sumOf { it.toLong() * 2 }

    /**
     * 0..28 sums to 406, times 7 gives 2842.
     */
    fun sumScaledBy7(): Int = (0 until 29).sumOf { it * 7 }

    fun isOver28(value: Int): Boolean = value > 28

    /**
     * 0..48 sums to 1176, times 6 gives 7056, summed as Long.
     */
    fun sumScaledBy6(): Long = (0 until 49).sumOf { it.toLong() * 6 }

    fun noOp() {}

}
