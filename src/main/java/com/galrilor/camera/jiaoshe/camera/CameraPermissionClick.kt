/*
 * Cycles the preview size through 3:4, 1:1, 9:16 and full screen, one step per click. The width
 * stays screenWidth and the proportion label is updated to match, then the camera is restarted and
 * its view rebuilt. Without camera permission, it either shows a toast or starts a permission
 * request, depending on the channel.
 */
package com.galrilor.camera.jiaoshe.camera

import android.Manifest
import android.util.Size
import com.galrilor.camera.jiaoshe.util.ChannelUtil
import com.galrilor.camera.jiaoshe.util.ToastUtils
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * 切换尺寸
 */
internal class CameraPermissionClick(private val activity: HomeCamera2Activity) : () -> Unit {

    override fun invoke() {
        val rxPermissions = RxPermissions(activity)
        if (rxPermissions.isGranted(Manifest.permission.CAMERA)) {
            // The current height picks the next step, checked in this order. Any height matching
            // none of the three, such as a full-screen height equal to none of them, falls back to
            // 3:4. With screenWidth 1080, a height of 1080 selects the 1:1 branch and moves on to
            // 9:16.
            if (activity.cameraSize.height == (activity.ratio4To3 * activity.screenWidth).toInt()) {
                activity.cameraSize =
                    Size(activity.screenWidth, activity.screenWidth)
                activity.findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).text =
                    "1:1"
            } else if (activity.cameraSize.height == activity.screenWidth) {
                activity.cameraSize =
                    Size(activity.screenWidth, (activity.ratio16To9 * activity.screenWidth).toInt())
                activity.findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).text =
                    "9:16"
            } else if (activity.cameraSize.height == (activity.ratio16To9 * activity.screenWidth).toInt()) {
                activity.cameraSize = Size(activity.screenWidth, activity.screenHeight)
                activity.findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).text =
                    "full"
            } else {
                activity.cameraSize =
                    Size(activity.screenWidth, (activity.ratio4To3 * activity.screenWidth).toInt())
                activity.findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).text =
                    "3:4"
            }
            activity.startCamera()
            activity.initCameraView()
        } else if (ChannelUtil.isBaidu(activity)) {
            ToastUtils.showShort("请先申请相机权限")
        } else {
            activity.checkAndRequestPermission(0, true)
        }
    }
}
