/*
 * Lets the user drag a view inside an area whose size is held in two shared IntRef holders. On
 * each MOVE it takes the finger's change in raw screen coordinates since the last event and adds
 * it to the view's left and top margins. It clamps each margin to the range from 0 to the area
 * size minus the view's measured size. The result is written back to the view and copied into the
 * activity's curMode.
 */
package com.galrilor.camera.jiaoshe.camera

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import kotlin.jvm.internal.Ref

/**
 * width and height are read on every move, so new values put into the IntRefs after construction
 * apply without creating a new listener.
 */
class MarkTouchListener(private val width: Ref.IntRef, private val height: Ref.IntRef, private val activity: HomeCamera2Activity) : View.OnTouchListener {
    var startX = 0
    var startY = 0

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.rawX.toInt()
                startY = event.rawY.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                val lastX = event.rawX.toInt()
                val lastY = event.rawY.toInt()
                val dx = lastX - startX
                val dy = lastY - startY
                // The reference point moves forward on every event, so each move adds only its own
                // change. For example, start 100 and move to 130 gives dx 30, and the start
                // becomes 130.
                startX = event.rawX.toInt()
                startY = event.rawY.toInt()
                val layoutParams = v.layoutParams
                // Only views whose params carry margins move. Other views still consume the
                // gesture but stay where they are.
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    // 添加边界控制
                    var nextMargin = layoutParams.leftMargin + dx
                    if (nextMargin < 0) {
                        layoutParams.leftMargin = 0
                    } else {
                        // For example, area width 1000, view width 200, margin 790 and dx 30 give
                        // 820, which is clamped to 800 so the right edge stays on the area's edge.
                        if (nextMargin > width.element - v.measuredWidth) {
                            layoutParams.leftMargin = width.element - v.measuredWidth
                        } else {
                            layoutParams.leftMargin = nextMargin
                        }
                    }
                    nextMargin = layoutParams.topMargin + dy
                    if (nextMargin < 0) {
                        layoutParams.topMargin = 0
                    } else {
                        if (nextMargin > height.element - v.measuredHeight) {
                            layoutParams.topMargin = height.element - v.measuredHeight
                        } else {
                            layoutParams.topMargin = nextMargin
                        }
                    }


                    // curMode must be non-null during a drag, because the !! throws otherwise. The
                    // stored left and top match the clamped margins just applied.
                    activity.curMode!!.left = layoutParams.leftMargin
                    activity.curMode!!.top = layoutParams.topMargin
                    v.layoutParams = layoutParams
                }

            }
        }
        // Returning true for every event, DOWN included, keeps this gesture routed to the
        // listener, so MOVE events keep arriving.
        return true
    }
}
