/*
 * Sends feedback and update-check requests through a Retrofit client and turns each reply into a
 * ResultData. Each public method runs its private request function inside safeApiCall, so
 * exceptions raised during the request become ResultData.Error.
 */
package com.galrilor.camera.jiaoshe.repository

import com.galrilor.camera.jiaoshe.api.CommonRetrofitClient
import com.galrilor.camera.jiaoshe.api.NEW_URL
import com.galrilor.camera.jiaoshe.bean.FeedbackBean
import com.galrilor.camera.jiaoshe.bean.ResultData
import com.galrilor.camera.jiaoshe.bean.UpdateBean
import com.galrilor.camera.jiaoshe.bean.UpdateRequest

import java.io.IOException

class RemoteDataSource {
    //------------------------意见反馈------------------------------
    suspend fun feedback(bean: FeedbackBean): ResultData<String> = safeApiCall {
        requestFeedback(bean)
    }

    private suspend fun requestFeedback(bean: FeedbackBean): ResultData<String> {
        // A new CommonRetrofitClient is built on each call, and none is kept in a field.
        val response = CommonRetrofitClient(NEW_URL).service.getFeedResult(bean)
        // Only a body code of 200 counts as success; any other code, such as 500, becomes an Error
        // carrying the server message.
        return if (response.code == 200) {
            ResultData.Success(response.data)
        } else {
            ResultData.Error(IOException("Failed to get feedback${response.message}"))
        }
    }
    //------------------------检查更新------------------------------
    suspend fun getUpdateStatus(body: UpdateRequest): ResultData<UpdateBean> = safeApiCall {
        updateStatus(body)
    }

    private suspend fun updateStatus(body: UpdateRequest): ResultData<UpdateBean> {
        val response = CommonRetrofitClient(NEW_URL).service.getUpdate(body)
        return if (response.code == 200) {
            ResultData.Success(response.data)
        } else {
            ResultData.Error(IOException("Failed to ${response.message}"))
        }
    }


    /**
     * Catches any Exception from call and returns it as Error, so callers branch on the result
     * type instead of catching.
     */
    private suspend fun <T> safeApiCall(call: suspend () -> ResultData<T>): ResultData<T> {
        return try {
            call()
        } catch (e: Exception) {
            ResultData.Error(e)
        }
    }
}
