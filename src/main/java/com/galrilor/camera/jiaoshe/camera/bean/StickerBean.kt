/*
 * Holds the state of one sticker on an image: a bitmap or resource id, its bounds, two further
 * Rect fields, rotation and center, all starting as null, false or zero.
 */
package com.galrilor.camera.jiaoshe.camera.bean

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF

class StickerBean {
    var bitmap:Bitmap ?= null
    var resId:Int?=null
    var rectF: RectF? =null
    var remoteDst: Rect? =null
    var deleteDst: Rect? =null
    var degrees = 0
    var centerX = 0
    var centerY = 0
    var select:Boolean?=false



    override fun toString(): String {
        return "StickerBean(rectF=$rectF, remoteDst=$remoteDst, deleteDst=$deleteDst, degrees=$degrees, centerX=$centerX, centerY=$centerY, bitmap=$bitmap, resId=$resId, select=$select)"
    }


}
