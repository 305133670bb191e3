/*
 * A popup offering six checkable options, numbered 1 to 6. A tap on any option dismisses the popup
 * and passes that option's number to the CallBack. Everything is built in the constructor: it
 * inflates the layout, sizes the window to its content, makes it focusable and dismissable by
 * outside touches, and wires the six clicks. Callers set the callback, can mark the current option
 * with setDefaultCheck, and then call showPopupWindow with an anchor view.
 */
package com.galrilor.camera.jiaoshe.camera.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.galrilor.camera.jiaoshe.camera.R

class QTPopup(ctx: Context) : PopupWindow(ctx) {

    /**
     * Each view is null if the layout lacks its id, which is why every use below goes through a
     * safe call.
     */
    private var popupJigsawOne: CheckedTextView? = null
    private var popupJigsawTwo: CheckedTextView? = null
    private var popupJigsawThree: CheckedTextView? = null
    private var popupJigsawFour: CheckedTextView? = null
    private var popupJigsawFive: CheckedTextView? = null
    private var popupJigsawSix: CheckedTextView? = null

    /**
     * While this is null, a tap only dismisses the popup.
     */
    private var callBack: CallBack? = null

    private var popupView: View? = null

    interface CallBack {
        fun onClick(type: Int)
    }

    /**
     * Runs during construction, so the views exist before setDefaultCheck or setCallBack can be
     * called.
     */
    init {
        init(ctx)
    }

    private fun init(context: Context) {
        // The layout is inflated without a parent, so its root layout params are not applied; the
        // width and height set below decide the size.
        popupView = LayoutInflater.from(context).inflate(R.layout.qt_popup_jigsaw, null, false)
        contentView = popupView
        animationStyle = android.R.style.Animation_Dialog
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isTouchable = true
        // With focus, outside touches and a background drawable set, touches outside the window
        // close it.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_80000000_15))

        popupJigsawOne = popupView?.findViewById(R.id.camera_popup_jigsaw_one)
        popupJigsawTwo = popupView?.findViewById(R.id.camera_popup_jigsaw_two)
        popupJigsawThree = popupView?.findViewById(R.id.camera_popup_jigsaw_three)
        popupJigsawFour = popupView?.findViewById(R.id.camera_popup_jigsaw_four)
        popupJigsawFive = popupView?.findViewById(R.id.camera_popup_jigsaw_five)
        popupJigsawSix = popupView?.findViewById(R.id.camera_popup_jigsaw_six)

        // Each option dismisses the popup before calling back, so the window is already closing
        // when the callback runs.
        popupJigsawOne?.setOnClickListener {
            dismiss()
            callBack?.onClick(1)
        }
        popupJigsawTwo?.setOnClickListener {
            dismiss()
            callBack?.onClick(2)
        }
        popupJigsawThree?.setOnClickListener {
            dismiss()
            callBack?.onClick(3)
        }
        popupJigsawFour?.setOnClickListener {
            dismiss()
            callBack?.onClick(4)
        }
        popupJigsawFive?.setOnClickListener {
            dismiss()
            callBack?.onClick(5)
        }
        popupJigsawSix?.setOnClickListener {
            dismiss()
            callBack?.onClick(6)
        }

    }

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    /**
     * The isShowing check keeps a second call from showing the popup again. The y offset lifts the
     * popup's top edge 10 px above the anchor's top, for example minus 130 px for a 120 px tall
     * anchor, so the popup covers the anchor. It also starts 10 px to the left of the anchor.
     */
    fun showPopupWindow(parent: View) {
        if (!isShowing)
            showAsDropDown(parent, -10, -parent.height - 10)
    }

    /**
     * For 1 to 6, exactly one option ends up checked. Any other value leaves all six states as
     * they were. Clicks above never change checked state, so it only follows this method.
     */
    fun setDefaultCheck(type: Int) {
        when (type) {
            1 -> {
                popupJigsawOne?.isChecked = true
                popupJigsawTwo?.isChecked = false
                popupJigsawThree?.isChecked = false
                popupJigsawFour?.isChecked = false
                popupJigsawFive?.isChecked = false
                popupJigsawSix?.isChecked = false
            }
            2 -> {
                popupJigsawOne?.isChecked = false
                popupJigsawTwo?.isChecked = true
                popupJigsawThree?.isChecked = false
                popupJigsawFour?.isChecked = false
                popupJigsawFive?.isChecked = false
                popupJigsawSix?.isChecked = false
            }
            3 -> {
                popupJigsawOne?.isChecked = false
                popupJigsawTwo?.isChecked = false
                popupJigsawThree?.isChecked = true
                popupJigsawFour?.isChecked = false
                popupJigsawFive?.isChecked = false
                popupJigsawSix?.isChecked = false
            }
            4 -> {
                popupJigsawOne?.isChecked = false
                popupJigsawTwo?.isChecked = false
                popupJigsawThree?.isChecked = false
                popupJigsawFour?.isChecked = true
                popupJigsawFive?.isChecked = false
                popupJigsawSix?.isChecked = false
            }
            5 -> {
                popupJigsawOne?.isChecked = false
                popupJigsawTwo?.isChecked = false
                popupJigsawThree?.isChecked = false
                popupJigsawFour?.isChecked = false
                popupJigsawFive?.isChecked = true
                popupJigsawSix?.isChecked = false
            }
            6 -> {
                popupJigsawOne?.isChecked = false
                popupJigsawTwo?.isChecked = false
                popupJigsawThree?.isChecked = false
                popupJigsawFour?.isChecked = false
                popupJigsawFive?.isChecked = false
                popupJigsawSix?.isChecked = true
            }

        }
    }
}
