/*
 * Mutable holder of key, secret, service, region and date strings.
 */
package com.galrilor.camera.jiaoshe.tools.utils

data class Credentials(
    var accessKeyID: String = "",
    var secretAccessKey: String = "",
    var service: String = "",
    var region: String = "",
    var date: String = ""
)
