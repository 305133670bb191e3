/*
 * Callback through which the edit screen reports a saved note, passing "add".
 */
package com.galrilor.camera.jiaoshe.notebook

interface NotebookEditInterface{
    fun edit(status:String)
}
