package com.galrilor.camera.jiaoshe.camera

internal class RequestLocationAction(
    private val activity: HomeCamera2Activity
) : () -> Unit {
    /**
     * Handed to checkPermission as the step to run after the location permission check.
     */
    override fun invoke() {
        activity.requestLocation()
    }
}
