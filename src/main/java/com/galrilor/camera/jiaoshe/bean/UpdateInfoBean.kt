package com.galrilor.camera.jiaoshe.bean

/** A released version: its number, notes, APK address and whether the update is a must. */
data class UpdateInfoBean(
    val versionId: String?,
    val versionBody: String?,
    val downloadUrl: String?,
    val mustUpdate: String?
)
