/*
 * Wraps each server reply; apiData returns data only when code is 200, otherwise it throws
 * ApiException.
 */
package com.galrilor.camera.jiaoshe.api

data class ApiResponse<T>(
    val code: Int,
    val message: String,
    var data: T?
) {
    fun apiData(): T? {
        if (code != 200) {
            throw ApiException(code, message)
        }
        return data
    }
}
