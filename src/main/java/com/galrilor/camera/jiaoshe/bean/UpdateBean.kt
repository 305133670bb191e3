package com.galrilor.camera.jiaoshe.bean

/** The update check's answer: configValue is the JSON text of an UpdateInfoBean; status 1 offers it. */
data class UpdateBean(val configValue: String?, val status: Int?)
