/*
 * Builds Retrofit services: getService calls getClient, which stacks the interceptors, sets
 * five-second timeouts and passes the builder to the subclass hook handleBuilder before building.
 * Every getService call creates a new OkHttpClient and Retrofit instance.
 */
package com.galrilor.camera.jiaoshe.api

import com.galrilor.camera.jiaoshe.util.AppUtils
import com.galrilor.camera.jiaoshe.util.DeviceUtils
import com.galrilor.camera.jiaoshe.util.MmkvUtil

import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class RetrofitClient {

    /**
     * Reads the whole body into a string and rebuilds the response with the same content and media
     * type, because a body can be consumed only once and later readers still need it.
     */
    private val mLoggingInterceptor = Interceptor { chain ->
        val request = chain.request()
        val t1 = System.nanoTime()
        val response = chain.proceed(chain.request())
        val t2 = System.nanoTime()
        val mediaType: MediaType? = response.body?.contentType()
        val content: String? = response.body?.string()
        response.newBuilder()
            .body(content?.toResponseBody(mediaType))
            .build()
    }

    /**
     * getClient
     * 创建 okHttpClient 并添加各种装配信息
     */
    private fun getClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        // Application interceptors run in the order added, so ServerRedirectInterceptor sees the
        // request first and the body-buffering interceptor sits nearest the network.
        builder.addInterceptor(ServerRedirectInterceptor)
            .addInterceptor(HttpCommonInterceptor(getCommonHeadParams()))
            .addInterceptor(loggingInterceptor)
            .addInterceptor(mLoggingInterceptor)
            .connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
        // Runs after the common setup, so a subclass can add to or override the defaults before
        // build.
        handleBuilder(builder)
        return builder.build()
    }

    /**
     * getService
     * 获得service
     */
    fun <S> getService(serviceClass: Class<S>, hostType: Int): S {
        return Retrofit.Builder()
            .client(getClient())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(getHost(hostType)).build().create(serviceClass)
    }

    /**
     * Same as above but with an explicit base URL; Retrofit rejects a base URL whose path does not
     * end in a slash.
     */
    fun <S> getService(serviceClass: Class<S>, url: String): S {
        return Retrofit.Builder()
            .client(getClient())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(url).build().create(serviceClass)
    }
 fun makeJbffjgxToken(): String {
        return "jbffjgx_${System.currentTimeMillis()}"
    }
    fun makeLpoipczhhToken(): String {
        return "lpoipczhh_${System.currentTimeMillis()}"
    }
    fun makeLmucgxuiToken(): String {
        return "lmucgxui_${System.currentTimeMillis()}"
    }

    fun makeBnbphdToken(): String {
        return "bnbphd_${System.currentTimeMillis()}"
    }

    /**
     * getCommonHeadParams
     * 设置公共参数
     */
    protected open fun getCommonHeadParams(): Map<String, Any> {
        val params: MutableMap<String, Any> = HashMap()
        val brand = DeviceUtils.getManufacturer().lowercase(Locale.getDefault())
        val time = System.currentTimeMillis()
        // Strips the dots from the version name before parsing, so "1.2.3" becomes 123; a name
        // with other non-digits throws NumberFormatException.
        val appVer = Integer.parseInt(AppUtils.getAppVersionName().replace(".", ""))
        params["brand"] = brand
        params["reqtime"] = time
        params["reqAppSource"] = "jsxj"
        params["appver"] = appVer
        params["reqimei"] = ""
        // Falls back to an empty channel when nothing is stored under cpt_chl.
        params["channel"] = MmkvUtil.getString("cpt_chl") ?: ""
        return params
    }

    protected abstract fun handleBuilder(builder: OkHttpClient.Builder)

    companion object {
        private const val TIME_OUT = 5
    }
    /**
     * 辅助函数
     */
    fun isAboveEighteen(value: Int): Boolean {
        // Strictly greater: 18 gives false, 19 gives true.
        return value > 18
    }

    fun sumTripledIndices(): Int {
        var sum = 0
        for (i in 0..18) sum += i * 3  // 等效于 3*(0+1+2+...+18) = 513
        return sum
    }
}
