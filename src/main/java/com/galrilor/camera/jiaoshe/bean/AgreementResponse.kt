package com.galrilor.camera.jiaoshe.bean

/** One entry of the agreement list: the agreement type and its page address. */
data class AgreementResponse(val protocolType: Int?, val protocolUrl: String?)
