/*
 * Puts the camera screen into its countdown state before a shot. It sets the activity's view state
 * to 2 and hides the back, ratio, camera-switch, left-side, shutter, watermark, location,
 * reference overlay, completion and burst-tip views. It then shows only the cancel button and
 * starts the activity's mTimer. Every view is looked up by id on each call, so all of them must
 * exist in the activity's current layout.
 */
package com.galrilor.camera.jiaoshe.camera

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.galrilor.camera.jiaoshe.view.roundview.RoundLinearLayout
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

/**
 * A no-argument function object, so it can be passed anywhere a () -> Unit callback is expected.
 */
class CaptureModeSwitch(private val activity: HomeCamera2Activity) : () -> Unit {
    override fun invoke() {
        // The state is set first, so it already reads 2 when mTimer starts at the end of this
        // call.
        activity.currentViewState = 2
        // 开始拍照，其余的View均隐藏，并且开始倒计时
        // 隐藏返回
        activity.findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
        // 隐藏切换比例
        activity.findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
        // 隐藏切换前后置摄像头
        activity.findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.GONE
        // 隐藏左侧按钮
        activity.findViewById<LinearLayout>(R.id.camera_home_camera_left_all).visibility = View.GONE
        // 隐藏拍照按钮
        activity.findViewById<ImageView>(R.id.camera_home_camera_image_take_picture).visibility = View.GONE
        // 隐藏水印
        activity.findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.GONE
        // 隐藏位置选项
        activity.findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.GONE

        // 隐藏参照和水印
        activity.findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.GONE
        // 隐藏全部完成
        activity.findViewById<RelativeLayout>(R.id.camera_home_camera_complete_all).visibility = View.GONE
        // 隐藏连拍提示
        activity.findViewById<RoundLinearLayout>(R.id.camera_home_camera_tip_continuous).visibility = View.GONE

        // 设置取消的按钮显示
        activity.findViewById<ImageView>(R.id.camera_home_camera_image_cancel).visibility = View.VISIBLE
        // 开始倒计时
        activity.mTimer.start()
    }
}
