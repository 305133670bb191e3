/*
 * Opens location tagging: with a mark mode chosen and the mark container visible, it checks
 * location permission and then requests the location; otherwise it shows the location tip dialog.
 */
package com.galrilor.camera.jiaoshe.camera

import android.view.View
import android.widget.FrameLayout
import com.galrilor.camera.jiaoshe.camera.dialog.MarkLocationTipDialog
import com.galrilor.camera.jiaoshe.ext.PermissionCode
import com.galrilor.camera.jiaoshe.ext.checkPermission
import com.galrilor.camera.jiaoshe.ext.permissionLocation

/**
 * 打开位置标签
 */
internal class LocationMarkClick(
private val activity:HomeCamera2Activity) : () -> Unit {

    override fun invoke() {
        // Burst modes set by PhotographTimesClick hide the mark container, so clicks made then
        // always show the tip dialog.
        if (activity.curMode != null && activity.findViewById<FrameLayout>(
                R.id.camera_home_camera_mark
            ).visibility == View.VISIBLE
        ) {
            activity.checkPermission(
                permissionLocation,
                PermissionCode.CODE_LOCATION_WATERMARK,
                then = RequestLocationAction(activity)
            )
        } else {
            MarkLocationTipDialog(activity).show()
        }
    }

}
