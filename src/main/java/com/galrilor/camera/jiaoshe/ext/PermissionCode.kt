package com.galrilor.camera.jiaoshe.ext

/**
 * Permission request types: the keys of TopPermissionDataUtil.map and the `type` of
 * checkPermission. 1 is the camera and 2 storage, as the dialogs' fallback texts read them.
 */
object PermissionCode {
    const val CODE_CAMERA = 1
    const val CODE_STORAGE = 2
    const val CODE_ALBUM = 3
    const val CODE_PHONE = 4
    const val CODE_SMS = 5
    const val CODE_WALLPAPER = 6
    const val CODE_ADDRESS_BOOK = 7
    const val CODE_MUSIC = 8
    const val CODE_MICROPHONE = 9
    const val CODE_AUDIO = 10
    const val CODE_CLIPBOARD = 11
    const val CODE_ALARM = 12
    const val CODE_SYSTEM = 13
    const val CODE_APP_LIST = 14
    const val CODE_CALL_SHOW = 15
    const val CODE_CALL_SHOW_RING = 16
    const val CODE_CLEAN = 17
    const val CODE_RING = 18
    const val CODE_LOCATION_WIFI = 19
    const val CODE_LOCATION_WEATHER = 20
    const val CODE_LOCATION_NAVIGATION = 21
    const val CODE_LOCATION_WATERMARK = 22
    const val CODE_LOCATION_BUS = 23
    const val CODE_VIP = 24
}
