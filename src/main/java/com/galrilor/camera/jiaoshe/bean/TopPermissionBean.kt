package com.galrilor.camera.jiaoshe.bean

/**
 * The texts of one permission explanation. The dialogs read the same values under shorter names.
 */
data class TopPermissionBean(
    val topTitle: String,
    val topContent: String,
    val iconRes: Int,
    val bottomContent: String,
    val permissionType: String
) {
    val title get() = topTitle
    val top get() = topContent
    val res get() = iconRes
    val content get() = bottomContent
    val tip get() = permissionType
}
