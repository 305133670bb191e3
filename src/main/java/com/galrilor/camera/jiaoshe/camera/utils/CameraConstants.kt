/*
 * Holds the camera module's shared string constant for the display type key.
 */
package com.galrilor.camera.jiaoshe.camera.utils

/**
 *  说明:  相机模块的Constants
 */
object CameraConstants {

    const val DISPLAY_TYPE = "homeDisplayType"
}
