package com.galrilor.camera.jiaoshe.camera.bean

/**
 * Reply of the image service: the request id and the processed image as Base64 (absent when the
 * request was refused).
 */
class ComicBean {
    var log_id: Long? = null
    var image: String? = null
}
