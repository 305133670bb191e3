/*
 * Flips the activity between jigsaw and normal shooting and rebuilds the controls that depend on
 * the mode. Each call first resets photographTimes to 1, puts back the continuous button's icon
 * and clears the burst tip. Entering jigsaw sets photographType to 1, checks the jigsaw icon,
 * hides the continuous button and watermark, location and reference views, and shows the grid
 * button and exit arrow. Leaving sets photographType to 0 and reverses those views. initCameraView
 * runs last, so the camera is set up again only after the flags and layout match the new mode.
 */
package com.galrilor.camera.jiaoshe.camera

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.galrilor.camera.jiaoshe.view.roundview.RoundLinearLayout

class JigsawModeToggle(private val activity: HomeCamera2Activity) : () -> Unit {
    override fun invoke() {
        // 拍照类型切换
        activity.isJigsawed = !activity.isJigsawed
        // Reset in both directions, so a count from the earlier mode never carries into the new
        // one.
        activity.photographTimes = 1
        // setBounds is required here and after each later getDrawable, because
        // setCompoundDrawables draws nothing for a drawable without bounds, unlike the
        // WithIntrinsicBounds variant.
        var drawable = activity.resources.getDrawable(R.mipmap.icon_home_camera_continuous, null)
        // 设置边界
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        // 添加到对应位置
        activity.findViewById<TextView>(R.id.camera_home_camera_image_continuous).setCompoundDrawables(null, drawable, null, null)
        // The tip is hidden and its label emptied on every switch, so no earlier mode text stays
        // on screen.
        activity.findViewById<RoundLinearLayout>(R.id.camera_home_camera_tip_continuous).visibility = View.GONE
        activity.findViewById<TextView>(R.id.camera_home_camera_tip_continuous_model).text = ""
        // isJigsawed was already flipped at the top, so this tests the new mode: true means jigsaw
        // was just entered.
        if (activity.isJigsawed) {
            activity.photographType = 1
            // Each new drawable from getDrawable needs its own bounds. The variable is reused, but
            // the bounds set earlier stay on the earlier drawable.
            drawable = activity.resources.getDrawable(R.mipmap.icon_home_camera_jigsaw_check_1, null)
            // 设置边界
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            // 添加到对应位置
            activity.findViewById<TextView>(R.id.camera_home_camera_image_jigsaw).setCompoundDrawables(null, drawable, null, null)
            // 隐藏连拍按钮
            activity.findViewById<TextView>(R.id.camera_home_camera_image_continuous).visibility = View.GONE

            // 宫格按钮也要操作
            drawable = activity.resources.getDrawable(R.mipmap.icon_home_camera_jigsaw_uncheck_1, null)
            // 设置边界
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            // 添加到对应位置
            activity.findViewById<TextView>(R.id.camera_home_camera_image_palaces).setCompoundDrawables(null, drawable, null, null)
            // 显示宫格按钮
            activity.findViewById<TextView>(R.id.camera_home_camera_image_palaces).visibility = View.VISIBLE
            // 显示拼图模式中的退出箭头
            activity.findViewById<AppCompatTextView>(R.id.camera_home_camera_jigsaw_return).visibility = View.VISIBLE
            // 隐藏水印
            activity.findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.GONE
            // 隐藏位置选项
            activity.findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.GONE
            // 隐藏参照线
            activity.findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.GONE
        } else {
            activity.photographType = 0
            // Leaving jigsaw only resets the jigsaw icon. The grid button is hidden, and its icon
            // stays as it was.
            drawable = activity.resources.getDrawable(R.mipmap.icon_home_camera_jigsaw_uncheck_1, null)
            // 设置边界
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            // 添加到对应位置
            activity.findViewById<TextView>(R.id.camera_home_camera_image_jigsaw).setCompoundDrawables(null, drawable, null, null)
            // 显示连拍按钮
            activity.findViewById<TextView>(R.id.camera_home_camera_image_continuous).visibility = View.VISIBLE

            // 宫格按钮也要操作
            // 隐藏宫格按钮
            activity.findViewById<TextView>(R.id.camera_home_camera_image_palaces).visibility = View.GONE
            // 隐藏拼图模式中的退出箭头
            activity.findViewById<AppCompatTextView>(R.id.camera_home_camera_jigsaw_return).visibility = View.GONE
            // 显示水印
            activity.findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.VISIBLE
            // 显示位置选项
            activity.findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.VISIBLE
            // 显示参照线
            activity.findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.VISIBLE
        }
        // 进入相机
        activity.initCameraView()
    }
}
