/*
 * Declares the Retrofit endpoints for a set of image-processing calls under
 * rest/2.0/image-process/v1, relative to whatever base URL the building client uses. Each is a
 * suspending form-encoded POST whose body comes from a caller-supplied field map and whose JSON
 * reply is parsed into ComicBean, so all seven calls share one request and response shape and
 * differ only in path.
 */
package com.galrilor.camera.jiaoshe.camera.api

import com.galrilor.camera.jiaoshe.camera.bean.ComicBean
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CameraApiService {


    /**
     * Every map entry becomes one form field of the encoded body. Being suspend functions, these
     * must run in a coroutine, and a non-2xx reply is thrown as an exception rather than returned.
     */
    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/colourize")
    suspend fun getColourize(@FieldMap param: MutableMap<String,Any>):ComicBean;
    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/contrast_enhance")
    suspend fun getContrastEnhance(@FieldMap param: MutableMap<String,Any>):ComicBean;
    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/stretch_restore")
    suspend fun getStretchRestore(@FieldMap param: MutableMap<String,Any>):ComicBean;
    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/image_quality_enhance")
    suspend fun getImageQualityEnhance(@FieldMap param: MutableMap<String,Any>):ComicBean;
    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/dehaze")
    suspend fun getDehaze(@FieldMap param: MutableMap<String,Any>):ComicBean;

    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/style_trans")
    suspend fun getStyleTrans(@FieldMap param: MutableMap<String,Any>):ComicBean;
    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/selfie_anime")
    suspend fun getSelfieAnime(@FieldMap param: MutableMap<String,Any>):ComicBean;
    

}
