package com.galrilor.camera.jiaoshe.camera.listener

import android.graphics.Bitmap

/**
 * Outcome of BitmapUtils.puzzleUri: the stitched long image, or why it could not be made.
 */
open class PuzzleCallback {
    open fun onSuccess(saveBitmap: Bitmap?) {}

    open fun onFail(e: Exception?) {}
}
