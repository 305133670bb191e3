package com.galrilor.camera.jiaoshe.tools.utils

/**
 * HTTP签名的元数据
 * 用于存储签名算法相关的核心信息
 */
data class MetaData(
    var algorithm: String = "",        // 签名算法标识
    var credentialScope: String = "",  // 凭证范围（时间/地域/服务/请求类型）
    var signedHeaders: String = "",    // 参与签名的请求头（小写+排序）
    var date: String = ""             // 当前日期
)
