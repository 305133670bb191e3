/*
 * Holds one selectable watermark entry for a multi-type list, serializable so it can be passed
 * whole; url stays 0 unless the four-argument constructor is used.
 */
package com.galrilor.camera.jiaoshe.camera.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

class MarkMode: MultiItemEntity,Serializable {
    /**
     * Read live from type, so changing type also changes the view type.
     */
    override val itemType: Int
        get() = type
    var type:Int = 1
    var left:Int =-1
    var top:Int =-1
    var title:String =""
    var select  = false
    var url = 0

    constructor(type: Int, select: Boolean, title: String) {
        this.type = type
        this.select = select
        this.title = title
    }
    constructor(type: Int, select: Boolean, title: String,url:Int) {
        this.type = type
        this.select = select
        this.title = title
        this.url=url
    }
}
