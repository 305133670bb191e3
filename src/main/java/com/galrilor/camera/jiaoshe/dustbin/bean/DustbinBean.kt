package com.galrilor.camera.jiaoshe.dustbin.bean

/**
 * One paper thrown into the dustbin; stored by Gson in the "dustbin" list.
 */
class DustbinBean(
    var id: Int = 0,
    var content: String? = ""
)
