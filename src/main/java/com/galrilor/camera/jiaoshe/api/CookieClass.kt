/*
 * Holds server cookies in memory for OkHttp, one list per host. Responses add to a host's list and
 * requests get back its cookies that match the URL and have not expired. Both paths lock the same
 * map.
 */
package com.galrilor.camera.jiaoshe.api

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Keeps the cookies the servers set, per host, for the life of the process.
 */
object CookieClass {
    private val store = HashMap<String, MutableList<Cookie>>()

    val cookieJar: CookieJar = object : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            synchronized(store) {
                val kept = store.getOrPut(url.host) { ArrayList() }
                // A new cookie replaces any kept one with the same name, so a second "sid" drops
                // the first instead of both being sent.
                kept.removeAll { old -> cookies.any { it.name == old.name } }
                kept.addAll(cookies)
            }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> = synchronized(store) {
            store[url.host]?.filter { it.matches(url) && it.expiresAt > System.currentTimeMillis() } ?: emptyList()
        }
    }
}
