package com.galrilor.camera.jiaoshe.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the common parameters (brand, reqtime, reqAppSource, appver, reqimei, channel) to every
 * request as headers.
 */
class HttpCommonInterceptor(private val params: Map<String, Any>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        params.forEach { (key, value) -> builder.header(key, value.toString()) }
        return chain.proceed(builder.build())
    }
}
