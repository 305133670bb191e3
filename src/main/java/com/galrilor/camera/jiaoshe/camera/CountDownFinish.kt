/*
 * Takes photographTimes pictures, indexed from 0, waiting one second before each and showing the
 * preview first; a count of zero takes none.
 */
package com.galrilor.camera.jiaoshe.camera

import android.view.View
import androidx.camera.view.PreviewView
import kotlinx.coroutines.delay

//倒计时结束后按连拍张数依次拍照，每张间隔1秒
internal suspend fun HomeCamera2Activity.countDownFinish(){
    for (i in 0 until photographTimes) {
        delay(1000)
        findViewById<PreviewView>(R.id.camera_home_camera_previewView)
            .visibility = View.VISIBLE

        takePictureAndSaveImage(i)
    }
}
