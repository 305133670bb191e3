/*
 * Holds one grid cell for picture selection: a path, a row type and a mutable selected flag, which
 * the adapter reads and writes.
 */
package com.galrilor.camera.jiaoshe.tools.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 选择图片的数据模型
 * 支持多种item类型：相机按钮、图片item
 */
data class SelectPictureBean(
    val path: String,
    val type: Int,
    var isSelected: Boolean = false
) : MultiItemEntity {

    companion object {
        const val TYPE_CAMERA = 0
        const val TYPE_IMAGE = 1
    }

    /**
     * The adapter maps this value to the camera or image layout.
     */
    override val itemType: Int
        get() = type
}
