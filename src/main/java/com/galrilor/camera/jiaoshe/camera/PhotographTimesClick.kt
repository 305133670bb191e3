/*
 * Cycles the shot count through 1, 5, 10 and back to 1, one step per click, and swaps the button
 * icon and the burst tip to match. The burst counts hide the watermark, location and mark
 * containers and reset the countdown listener. Returning to 1 shows those containers again and
 * clears the tip. The chosen photographTimes is the count that countDownFinish loops over.
 */
package com.galrilor.camera.jiaoshe.camera

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.galrilor.camera.jiaoshe.view.roundview.RoundLinearLayout

/**
 * 切换拍摄模式
 */
internal class PhotographTimesClick(
    private val activity: HomeCamera2Activity
) : () -> Unit {

    override fun invoke() {
        // Only 1, 5 and 10 have branches; any other photographTimes value leaves the count and the
        // screen unchanged.
        when (activity.photographTimes) {
            1 -> {
                activity.photographTimes = 5
                // Called only on entering 5 or 10, after photographTimes is updated; the switch
                // back to 1 does not call it.
                activity.initCountDownTimerListener()
                val drawableTop = activity.resources.getDrawable(R.mipmap.icon_home_camera_continuous_5, null)
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // its minimum size first; unset bounds would leave the icon empty.
                drawableTop.setBounds(
                    0,
                    0,
                    drawableTop.minimumWidth,
                    drawableTop.minimumHeight
                )
                activity.findViewById<TextView>(R.id.camera_home_camera_image_continuous)
                    .setCompoundDrawables(null, drawableTop, null, null)
                activity.findViewById<RoundLinearLayout>(R.id.camera_home_camera_tip_continuous).visibility =
                    View.VISIBLE
                activity.findViewById<TextView>(R.id.camera_home_camera_tip_continuous_model).text = "5张连拍模式"

                // Hidden during burst shooting; LocationMarkClick reads the mark container's
                // visibility, so its tip-dialog path is taken while these stay hidden.
                activity.findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility =
                    View.GONE
                activity.findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility =
                    View.GONE
                activity.findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility =
                    View.GONE
            }

            5 -> {
                activity.photographTimes = 10
                activity.initCountDownTimerListener()
                val drawableTop = activity.resources.getDrawable(R.mipmap.icon_home_camera_continuous_10, null)
                drawableTop.setBounds(
                    0,
                    0,
                    drawableTop.minimumWidth,
                    drawableTop.minimumHeight
                )

                activity.findViewById<TextView>(R.id.camera_home_camera_image_continuous)
                    .setCompoundDrawables(null, drawableTop, null, null)
                activity.findViewById<RoundLinearLayout>(R.id.camera_home_camera_tip_continuous).visibility =
                    View.VISIBLE
                activity.findViewById<TextView>(R.id.camera_home_camera_tip_continuous_model).text =
                    "10张连拍模式"

                activity.findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility =
                    View.GONE
                activity.findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility =
                    View.GONE
                activity.findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility =
                    View.GONE
            }

            10 -> {
                // Back to single shots: the icon, the tip and the containers below are restored to
                // their non-burst state.
                activity.photographTimes = 1
                val drawableTop = activity.resources.getDrawable(R.mipmap.icon_home_camera_continuous, null)
                drawableTop.setBounds(
                    0,
                    0,
                    drawableTop.minimumWidth,
                    drawableTop.minimumHeight
                )

                activity.findViewById<TextView>(R.id.camera_home_camera_image_continuous)
                    .setCompoundDrawables(null, drawableTop, null, null)
                activity.findViewById<RoundLinearLayout>(R.id.camera_home_camera_tip_continuous).visibility =
                    View.GONE
                activity.findViewById<TextView>(R.id.camera_home_camera_tip_continuous_model).text =
                    ""

                // The watermark, location and mark containers come back, which lets
                // LocationMarkClick request location again once a mark mode is set.
                activity.findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility =
                    View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility =
                    View.VISIBLE
                activity.findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility =
                    View.VISIBLE
            }
        }

    }
}
