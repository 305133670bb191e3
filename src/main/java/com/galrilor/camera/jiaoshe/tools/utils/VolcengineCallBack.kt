package com.galrilor.camera.jiaoshe.tools.utils

/**
 * Volcengine 服务回调接口
 * 用于处理异步操作的结果
 */
interface VolcengineCallBack {
    /**
     * 操作成功完成的回调
     * @param data 返回的数据结果
     */
    fun finish(data: String)
    
    /**
     * 操作发生错误的回调
     */
    fun error()
}
