package com.galrilor.camera.jiaoshe.camera

import android.content.Context
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import com.galrilor.camera.jiaoshe.camera.bean.MarkMode
import com.galrilor.camera.jiaoshe.camera.dialog.Mark2Dialog
import com.galrilor.camera.jiaoshe.camera.dialog.QTPopup
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.FileUtil
import `in`.xiandan.countdowntimer.CountDownTimerSupport
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.Job

class HomeCamera2Activity : BaseActivity() {
    var savedUri: Uri? = null//保存图片的uri
    var curMode: MarkMode? = null
    private var intentType = 1//返回的类型
    private var cameraExecutor: ExecutorService? = null
    private var pos = 1
    var photographTimes: Int = 1//拍摄张数
    private var currentPhotographNumber = 0 //当前拍摄张数
    private var firstTime: Long = 0


    override fun setLayoutId(): Int = R.layout.qt_activity_home_camera

    /*监听屏幕旋转*/
    private var displayId: Int = -1

    private val displayManager by lazy {
        this.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }


    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // Every display change arrives here, so only the display whose id matches displayId is
        // handled. The capture rotation then follows the device, and later photos come out
        // upright. Before the camera is bound, imageCapture is null and the update is skipped.
        override fun onDisplayChanged(displayId: Int) =
            findViewById<PreviewView>(R.id.camera_home_camera_previewView)?.let { view ->
                if (displayId == this@HomeCamera2Activity.displayId) {
                    Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                    imageCapture?.targetRotation = view.display.rotation
                }
            } ?: Unit
    }
    private var isPauese: Boolean = false

    /*录制定时器*/
    val handler: Handler = Handler()
    /**
     * 5000 ms total with a tick every 1000 ms, so five ticks.
     */
    var mTimer: CountDownTimerSupport =
        CountDownTimerSupport(5000L, 1000L)

    //底部pop
    private var jigsawPopup: QTPopup? = null


    //是否是拼图状态
    var isJigsawed: Boolean = false

    //是否是编辑
    var isbz: Boolean = false

    //底部弹窗
    var sheetDialog: Mark2Dialog? = null


    //默认选择动态分拍
    var photographType = 0

    //当前view（底部弹窗）
    var currentViewState = 0

    /**
     * Lazy, so resources are read only once the activity has a context.
     */
    val outputDirectory: String by lazy {
        FileUtil.getRootPath().path + "/${resources.getString(R.string.app_name)}"
    }

    //相机选择器
    private var lensFacing: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA

    private var preview: Preview? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null

    //设置比例
    var cameraSize: Size = Size(1080, 1440)
    /**
     * 4:3 ratio, e.g. 1440 / 1080 ≈ 1.3333, the same shape as cameraSize.
     */
    var num = 1.3333333333
    /**
     * 16:9 ratio, e.g. 1920 / 1080 ≈ 1.7778.
     */
    var num2 = 1.7777777777
    var isTake: Boolean = false
    var cameraView: View? = null
    var isOnclick = false

    private var layoutParams: FrameLayout.LayoutParams? = null
    private var job: Job? = null

    private val ss = arrayOf("android.permission.CAMERA")
    private val ss1 = arrayOf(
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE"
    )
}
