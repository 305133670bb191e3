package com.galrilor.camera.jiaoshe.api

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The one setting that points the app at its servers' stand-in on this machine: when the system
 * property "stub.server" holds an address (for example http://127.0.0.1:18080), every request goes
 * to that address instead, with its path and query kept.
 */
object ServerRedirectInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val server = System.getProperty("stub.server")
        if (server.isNullOrEmpty()) return chain.proceed(chain.request())
        val target = server.toHttpUrl()
        val url = chain.request().url.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build()
        return chain.proceed(chain.request().newBuilder().url(url).build())
    }
}
