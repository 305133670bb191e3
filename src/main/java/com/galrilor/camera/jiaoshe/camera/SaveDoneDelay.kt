/*
 * Finishes a save: it clears the activity's image cache, shows a toast and waits 500 ms before
 * restoring the continuous-mode view. It must run inside a coroutine.
 */
package com.galrilor.camera.jiaoshe.camera

import com.galrilor.camera.jiaoshe.util.ToastUtils

import kotlinx.coroutines.delay

class SaveDoneDelay(private val activity: HomeCamera2Activity) {
    suspend fun invoke() {
        // 全部完成
        activity.cleanImageCache()
        ToastUtils.showShort("已保存到相册")
        // 延时500毫秒后回到连拍模式界面
        delay(500)
        activity.initContinuousModelView()
    }
}
