package com.galrilor.camera.jiaoshe.camera.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One cell of the picture pickers: a picture path with its view type (1 picture, 2 collapsed
 * container, 4 camera tile) and the checked flag that CameraChoosePicAdapter2 draws.
 */
class ChoosePicBean(var url: String, override val itemType: Int) : MultiItemEntity {
    var isChecked = false
}
