/*
 * Runtime exception carrying the server's response code and message, thrown by apiData.
 */
package com.galrilor.camera.jiaoshe.api

class ApiException(var code: Int, override var message: String) :
    RuntimeException()
