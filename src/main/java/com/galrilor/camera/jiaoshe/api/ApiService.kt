/*
 * Declares the Retrofit endpoints as suspend functions; each POSTs to a path resolved against the
 * base URL given to getService, with bodies serialized and replies parsed by Gson into
 * ApiResponse, which callers unwrap through apiData.
 */
package com.galrilor.camera.jiaoshe.api

import com.galrilor.camera.jiaoshe.bean.AgreementResponse
import com.galrilor.camera.jiaoshe.bean.FeedbackBean
import com.galrilor.camera.jiaoshe.bean.OdSettingBean
import com.galrilor.camera.jiaoshe.bean.UpdateBean
import com.galrilor.camera.jiaoshe.bean.UpdateRequest

import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {

    @POST("attribution/getOdSettings")
    suspend fun getOdSettings(@Body param: Map<String, String>): ApiResponse<OdSettingBean>

    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getUpdate( @Body body: UpdateRequest): ApiResponse<UpdateBean>

    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getAgreementConfig(): ApiResponse<List<AgreementResponse>>

    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun getFeedResult(@Body map: FeedbackBean): ApiResponse<String>


}
