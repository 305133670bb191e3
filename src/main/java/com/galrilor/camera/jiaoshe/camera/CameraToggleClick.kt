/*
 * Switches between cameras when camera permission is already granted. Without it, a true
 * ChannelUtil.isBaidu check only shows a toast, and otherwise the activity's permission request is
 * started.
 */
package com.galrilor.camera.jiaoshe.camera

import android.Manifest

import com.galrilor.camera.jiaoshe.util.ChannelUtil
import com.galrilor.camera.jiaoshe.util.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions

class CameraToggleClick(private val activity: HomeCamera2Activity) : () -> Unit {
    override fun invoke() {
        val rxPermissions = RxPermissions(activity)
        if (rxPermissions.isGranted(Manifest.permission.CAMERA)) {
            activity.toggleCamera()
        } else {
            if (ChannelUtil.isBaidu(activity)) {
                ToastUtils.showShort("请先申请相机权限")
                return
            }
            activity.checkAndRequestPermission(0, true)
        }
    }
}
