/*
 * Holds one icon id for a notebook entry's picture, zero by default.
 */
package com.galrilor.camera.jiaoshe.notebook.bean

class NotebookPictureBean(
    var iconId:Int = 0
)
