/*
 * Pairs a color string with a selection flag, defaulting to false and null.
 */
package com.galrilor.camera.jiaoshe.camera.bean

class TextColorBean constructor(
    var isSelect: Boolean?= false,
    var colorStr: String?= null
) {


}
