/*
 * Forwards update-check requests to the remote data source unchanged and returns its ResultData,
 * adding no caching or mapping.
 */
package com.galrilor.camera.jiaoshe.repository

import com.galrilor.camera.jiaoshe.bean.ResultData
import com.galrilor.camera.jiaoshe.bean.UpdateBean
import com.galrilor.camera.jiaoshe.bean.UpdateRequest

class MainRepository(private val mainDatasource: RemoteDataSource){
    suspend fun getUpdate(body: UpdateRequest): ResultData<UpdateBean> = mainDatasource.getUpdateStatus(body)
}
