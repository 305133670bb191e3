/*
 * Asks the system media scanner to index one file by its absolute path, with no MIME type and no
 * completion callback.
 */
package com.galrilor.camera.jiaoshe.camera.utils

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

/**
 *  说明:  通知系统媒体库扫描新保存的文件，使其出现在相册中
 */
object MediaScannerConnectionUtils {

    fun refresh(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
    }
}
