/*
 * Maps a host type, NEW_URL or TAG_URL, to a base URL, picking test or production hosts by the
 * compile-time IS_DEBUG flag.
 */
package com.galrilor.camera.jiaoshe.api

const val IS_DEBUG = false
const val NEW_URL = 1
const val TAG_URL = 2   //标签

const val debugUrl = "https://t-app-api.camera-api.example/"
const val newUrl = "https://app-api.camera-api.example/"
const val newTagUrl = "https://tag.camera-api.example/"
const val debugTagUrl = "https://t-tag.camera-api.example/"
fun getHost(hostType:Int): String {
    lateinit var host: String
    if (IS_DEBUG) {
        when (hostType) {
            NEW_URL -> {
                host = debugUrl
            }

            TAG_URL -> {
                host = debugTagUrl
            }


        }
    } else {
        /**
         * 正式环境
         */
        when (hostType) {
            NEW_URL -> {
                host = newUrl
            }

            TAG_URL -> {
                host = newTagUrl
            }
        }
    }
    // Any hostType other than 1 or 2 leaves host unassigned, so reading it here throws
    // UninitializedPropertyAccessException.
    return host
}
