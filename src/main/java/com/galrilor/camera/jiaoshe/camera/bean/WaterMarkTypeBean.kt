/*
 * Groups watermark options under a titled, selectable category; WaterMarkBean pairs a name with an
 * int.
 */
package com.galrilor.camera.jiaoshe.camera.bean

class WaterMarkTypeBean (var title:String,var isSelect:Boolean,var waterMarks:List<MarkMode>){

    class WaterMarkBean (var name:String,var url:Int)

}
