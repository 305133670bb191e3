package com.galrilor.camera.jiaoshe.camera.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import com.galrilor.camera.jiaoshe.camera.listener.PuzzleCallback
import java.io.IOException

object BitmapUtils {

    /**
     * Stacks the pictures top to bottom in list order into one long image as wide as the narrowest
     * of them; each is scaled to that width keeping its aspect ratio (height * width / its width).
     * A picture that cannot be read, or an image too big for memory, goes to onFail instead.
     */
    fun puzzleUri(context: Context, uris: MutableList<Uri>, callback: PuzzleCallback) {
        val puzzle = try {
            val bitmaps = uris.map { uri ->
                context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
                    ?: throw IOException("cannot decode $uri")
            }
            val width = bitmaps.minOfOrNull { it.width } ?: throw IOException("no pictures")
            val scaled = bitmaps.map { Bitmap.createScaledBitmap(it, width, it.height * width / it.width, true) }
            Bitmap.createBitmap(width, scaled.sumOf { it.height }, Bitmap.Config.ARGB_8888).also {
                val canvas = Canvas(it)
                var top = 0f
                scaled.forEach { bitmap ->
                    canvas.drawBitmap(bitmap, 0f, top, null)
                    top += bitmap.height
                }
            }
        } catch (e: Exception) {
            callback.onFail(e)
            return
        } catch (e: OutOfMemoryError) {
            callback.onFail(Exception(e))
            return
        }
        callback.onSuccess(puzzle)
    }
}
