/*
 * Wraps a repository outcome as Success, whose data may be null, or as Error.
 */
package com.galrilor.camera.jiaoshe.bean

/** A repository call's outcome. */
sealed class ResultData<out T> {
    data class Success<out T>(val data: T?) : ResultData<T>()
    data class Error(val exception: Exception) : ResultData<Nothing>()
}
