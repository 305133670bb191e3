/*
 * Concrete client that adds the shared CookieClass cookie jar and lazily builds one ApiService for
 * its hostType on first access.
 */
package com.galrilor.camera.jiaoshe.api

import okhttp3.OkHttpClient

class CommonRetrofitClient(hostType:Int): RetrofitClient() {

    override fun handleBuilder(builder: OkHttpClient.Builder) {
        builder.cookieJar(CookieClass.cookieJar)
    }

    val service: ApiService by lazy {
        getService(ApiService::class.java,hostType)
    }

}
