package com.galrilor.camera.jiaoshe.camera.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * A block run on a worker thread. Its outcome reaches the callbacks on the main thread: onSuccess
 * with the block's result or onFailure with what it threw, then onCompleted either way.
 */
class Future<T> private constructor() {
    private var success: ((T) -> Unit)? = null
    private var failure: ((Throwable) -> Unit)? = null
    private var completed: (() -> Unit)? = null

    fun onSuccess(callback: (T) -> Unit) = apply { success = callback }

    fun onFailure(callback: (Throwable) -> Unit) = apply { failure = callback }

    fun onCompleted(callback: () -> Unit) = apply { completed = callback }

    companion object {
        private val worker = Executors.newCachedThreadPool()

        fun <T> runAsync(block: () -> T): Future<T> {
            val future = Future<T>()
            worker.execute {
                val result = runCatching(block)
                // Posted, so callbacks chained right after runAsync are in place when it runs.
                Handler(Looper.getMainLooper()).post {
                    result.fold({ future.success?.invoke(it) }, { future.failure?.invoke(it) })
                    future.completed?.invoke()
                }
            }
            return future
        }
    }
}
