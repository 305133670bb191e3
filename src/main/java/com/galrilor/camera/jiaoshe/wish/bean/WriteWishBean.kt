/*
 * Mutable record of one wish; every field has a default, so it can be built empty.
 */
package com.galrilor.camera.jiaoshe.wish.bean

class WriteWishBean(
    var id: Int = 0,
    var time: String? = "",
    var content: String? = "",
    var complete :Boolean = false,
    var mYear: Int = 0,
    var mMonth: Int = 0,
    var mDay: Int = 0,
    var tags: MutableList<String>? = null
)
