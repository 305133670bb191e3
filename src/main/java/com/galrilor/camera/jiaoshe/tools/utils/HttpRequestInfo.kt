package com.galrilor.camera.jiaoshe.tools.utils

/**
 * The parts of the HTTP request that go into the canonical request of the signature.
 */
data class HttpRequestInfo(
    var strHTTPRequestMethod: String = "",     // 请求方法
    var strCanonicalURI: String = "",          // 规范URI
    var strCanonicalQueryString: String = "",  // 规范查询字符串
    var headers: Map<String, String> = emptyMap()  // 参与签名的请求头（小写名）
)
