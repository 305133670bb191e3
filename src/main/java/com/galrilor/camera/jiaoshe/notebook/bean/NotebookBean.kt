package com.galrilor.camera.jiaoshe.notebook.bean

/**
 * 时间 x年x月x日
 * 内容 xxxx
 */
class NotebookBean(
    var id:Int = 0,
    var time:IntArray? = null,
    var title:String? = "",
    var content:String? = "",
    var pictureBean:NotebookPictureBean? = null
)
