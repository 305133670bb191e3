package com.galrilor.camera.jiaoshe.bean

/** The body of the update check (configInfo/list.json). */
class UpdateRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
