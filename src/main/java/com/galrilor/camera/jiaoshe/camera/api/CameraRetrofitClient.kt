package com.galrilor.camera.jiaoshe.camera.api

import android.text.TextUtils
import com.galrilor.camera.jiaoshe.api.CookieClass
import com.galrilor.camera.jiaoshe.api.RetrofitClient
import okhttp3.OkHttpClient

class CameraRetrofitClient() : RetrofitClient() {
    // Uses the base URL when one is set, otherwise the host selected by type
    val service: CameraApiService by lazy {
        if (TextUtils.isEmpty(url))getService(CameraApiService::class.java,type) else getService(CameraApiService::class.java, url)
    }

    /**
     * Set url or type before the first service call, because the lazy service reads them only
     * once.
     */
    var url: String = ""
    var type: Int=0
    constructor(url: String) : this() {
        this.url=url
    }
    constructor(type: Int) : this() {
        this.type=type
    }
    /**
     * Requests from this client store and send cookies through CookieClass.cookieJar.
     */
    override fun handleBuilder(builder: OkHttpClient.Builder) {
        builder.cookieJar(CookieClass.cookieJar)
    }
}
