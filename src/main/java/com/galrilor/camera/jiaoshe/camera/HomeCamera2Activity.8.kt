package com.galrilor.camera.jiaoshe.camera

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.hardware.display.DisplayManager
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.view.PreviewView
import com.galrilor.camera.jiaoshe.camera.utils.MediaScannerConnectionUtils
import com.galrilor.camera.jiaoshe.ext.PermissionCode
import com.galrilor.camera.jiaoshe.ext.checkPermisssion
import com.galrilor.camera.jiaoshe.ext.permissionCamera
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.view.roundview.RoundLinearLayout
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView
import `in`.xiandan.countdowntimer.CountDownTimerSupport
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class HomeCamera2Activity : BaseActivity() {

    private lateinit var cameraExecutor: ExecutorService
    var currentViewState: Int = 0
    private var isOnclick: Boolean = false
    private var isPauese: Boolean = false
    private var job: Job? = null
    private val handler = Handler(Looper.getMainLooper())
    private var pos: Int = 0
    var photographTimes: Int = 0 //拍摄张数
    lateinit var mTimer: CountDownTimerSupport

    /**
     * Falls back to internal app storage when getExternalFilesDir returns null, i.e. when external
     * storage is unavailable.
     */
    private val outputDirectory: String by lazy {
        getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath ?: filesDir.absolutePath
    }

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        override fun onDisplayChanged(displayId: Int) = Unit
    }

    val ss: Array<String> = arrayOf()

    val ss1: Array<String> = arrayOf()

    /**
     * 连拍模式下恢复拍照界面
     */
    fun initContinuousModelView() {
        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.VISIBLE
        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.VISIBLE
        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.camera_home_camera_left_all).visibility = View.VISIBLE
        findViewById<PreviewView>(R.id.camera_home_camera_previewView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.camera_home_camera_chronometer).visibility = View.GONE
        findViewById<ImageView>(R.id.camera_home_camera_image_take_picture).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.camera_home_camera_complete_all).visibility = View.GONE
        // More than one shot shows the continuous tip; a single shot hides it and restores the
        // three overlay views instead.
        if (photographTimes > 1) {
            findViewById<RoundLinearLayout>(R.id.camera_home_camera_tip_continuous).visibility = View.VISIBLE
        } else {
            findViewById<RoundLinearLayout>(R.id.camera_home_camera_tip_continuous).visibility = View.GONE
            findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.camera_home_camera_image_cancel).visibility = View.GONE
    }

    override fun onBackPressed() {
        // States 1 and 3 are handled identically, and every branch ends in finish().
        when (currentViewState) {
            1 -> {
                cleanImageCache()
                initHomeCameraView()
                currentViewState = 0
                finish()
            }
            2 -> {
                // mTimer is lateinit and must have been assigned before back is pressed in state
                // 2, or this throws.
                mTimer.stop()
                job?.cancel()
                // This block starts only after onBackPressed returns, so finish() below has
                // already been requested when the cache clearing and the 500 ms delayed view
                // restore run.
                CoroutineScope(Dispatchers.Main).launch {
                    cleanImageCache()
                    delay(500L)
                    initContinuousModelView()
                }
                currentViewState = 0
                finish()
            }
            3 -> {
                cleanImageCache()
                initHomeCameraView()
                currentViewState = 0
                finish()
            }
            else -> finish()
        }
    }

    fun getScreenWidth(): Int {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

    /**
     * 屏幕高度减去顶部栏的底边位置
     */
    fun getScreenHeight(): Int {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        findViewById<RelativeLayout>(R.id.camera_home_camera_top_all).measure(0, 0)
        // Usable height below the top bar, e.g. 2340 px screen with the bar ending at 160 px gives
        // 2180.
        return metrics.heightPixels - findViewById<RelativeLayout>(R.id.camera_home_camera_top_all).bottom
    }

    fun checkAndRequestPermission1(i: Int, isShowVideo: Boolean) {
        // The selection is recorded before the permission check because startCamera runs later
        // from the permission callback.
        isOnclick = true
        pos = i
        checkPermisssion(permissionCamera, PermissionCode.CODE_CAMERA) {
            startCamera()
        }
    }

    override fun initData() {

    }


    /**
     * cameraExecutor and mTimer are lateinit, so both must be assigned before the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Shut down our background executor
        cameraExecutor.shutdown()
        //取消监听
        displayManager.unregisterDisplayListener(displayListener)
        //结束定时器
        mTimer.stop()
        //结束定时任务
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 保存照片的实现方式
     */
    fun saveBitmapBeforeAndroidQ(dir: String, bitmap: Bitmap) {
        // 创建文件对象
        val file =
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + dir)

        // Saves only when the folder already exists or can be created; otherwise nothing is
        // written and no error is raised.
        if (file.exists() && file.isDirectory || file.mkdirs()) {
            try {
                // 创建新的文件
                val targetFile = File.createTempFile("IMG_", ".png", file)
                // 将位图存入文件中
                val fileOutputStream = FileOutputStream(targetFile)
                // PNG is lossless, so the quality value of 100 is ignored here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                fileOutputStream.flush()
                fileOutputStream.close()
                // 通知系统多媒体库
                MediaScannerConnectionUtils.refresh(applicationContext, targetFile)
            } catch (e: IOException) {

            }
        }
    }

    /**
     * 保存照片的实现方式
     */
    fun saveBitmapAndroidQ(activity: Activity, dir: String, bmp: Bitmap) {
        val fileName = "IMG_${System.currentTimeMillis()}.jpg"
        // 1.创建内容值
        val values = ContentValues()
        // 1.1 设置文件的显示名称
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        // 1.2 设置文件的类型
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // 1.3 设置文件的相对路径
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/$dir")

        // 2.创建内容解析者
        val resolver = activity.contentResolver
        val insertUri = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else MediaStore.Images.Media.INTERNAL_CONTENT_URI
        // A null insert result means no entry was created, so nothing is saved.
        val uri = resolver.insert(insertUri, values) ?: return
        var os: OutputStream? = null
        // 3.1 输出流
        try {
            os = resolver.openOutputStream(uri)
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, os)
            os?.flush()
            os?.close()
        } catch (e: IOException
        ) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // The camera is restarted on resume only when isPauese is set.
        if (isPauese) {
            startCamera()
        }
    }

    protected fun requestPermission(vararg permissions: String?) {

    }

}
