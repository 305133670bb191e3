/*
 * Saves to savedUri the view that matches photographType. Type 0 uses the activity's image show
 * view, and types 1 to 6 use the matching whole-image layout inside cameraView. Any other type
 * saves nothing.
 */
package com.galrilor.camera.jiaoshe.camera

import android.view.View
import android.widget.LinearLayout

/**
 * 按拍摄类型保存对应区域的图片
 */
internal class PhotographTypeClick(private val activity:HomeCamera2Activity) : () -> Unit {
    override fun invoke() {
        when (activity.photographType) {
            0 -> activity.saveImage(
                activity.savedUri,
                activity.findViewById<View>(R.id.camera_home_camera_image_show)
            )

            // Types 1 to 6 require cameraView to be set and to contain that type's layout, because
            // the result of the safe call is cast to a non-null LinearLayout.
            1 -> activity.saveImage(
                activity.savedUri,
                activity.cameraView?.findViewById<LinearLayout>(R.id.camera_type_one_camera_image_all) as LinearLayout
            )

            2 -> activity.saveImage(
                activity.savedUri,
                activity.cameraView?.findViewById<LinearLayout>(R.id.camera_type_two_camera_image_all) as LinearLayout
            )

            3 -> activity.saveImage(
                activity.savedUri,
                activity.cameraView?.findViewById<LinearLayout>(R.id.camera_type_three_camera_image_all) as LinearLayout
            )

            4 -> activity.saveImage(
                activity.savedUri,
                activity.cameraView?.findViewById<LinearLayout>(R.id.camera_type_four_camera_image_all) as LinearLayout
            )

            5 -> activity.saveImage(
                activity.savedUri,
                activity.cameraView?.findViewById<LinearLayout>(R.id.camera_type_five_camera_image_all) as LinearLayout
            )

            6 -> activity.saveImage(
                activity.savedUri,
                activity.cameraView?.findViewById<LinearLayout>(R.id.camera_type_six_camera_image_all) as LinearLayout
            )
        }
    }
}
