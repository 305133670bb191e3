/*
 * Passes feedback submissions straight to the remote data source and returns its ResultData
 * without changing it.
 */
package com.galrilor.camera.jiaoshe.repository

import com.galrilor.camera.jiaoshe.bean.FeedbackBean
import com.galrilor.camera.jiaoshe.bean.ResultData

class FeedbackRepository(private val feedbackRemoteDataSource: RemoteDataSource) {

    suspend fun feedback(bean: FeedbackBean): ResultData<String> =
        feedbackRemoteDataSource.feedback(bean)
}
