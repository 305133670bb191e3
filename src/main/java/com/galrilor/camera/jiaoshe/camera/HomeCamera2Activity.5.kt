package com.galrilor.camera.jiaoshe.camera

import android.content.Intent
import android.net.Uri
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.galrilor.camera.jiaoshe.camera.dialog.QTPopup
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.FileUtil
import com.galrilor.camera.jiaoshe.util.SPUtils
import com.galrilor.camera.jiaoshe.util.ToastUtils
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService

/**
 * Hosts a CameraX preview, capture and analysis bound to this activity's lifecycle, plus the
 * jigsaw popup that picks the shooting type.
 */
class HomeCamera2Activity : BaseActivity() {

    /**
     * Runs the analyzer and the capture-saved callbacks off the main thread, so those callbacks
     * must not touch views directly.
     */
    private lateinit var cameraExecutor: ExecutorService
    //拼图的弹出框View(初始化的时候赋值)
    private var jigsawPopup: QTPopup? = null
    /**相机属户容器 */
    private var cameraProvider: ProcessCameraProvider?=null
    private var photographType = 0 //连拍类型
    private var lensFacing: CameraSelector? = null
    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null
    /**
     * Number of shots in one burst. Shot indexes run from 0, so the last one is photographTimes -
     * 1.
     */
    private var photographTimes = 0 //连拍次数
    private var cameraSize: Size? = null

    private fun initPopWindow() {
        jigsawPopup=QTPopup(this)
        jigsawPopup!!.setCallBack(object :QTPopup.CallBack{
            override fun onClick(msg: Int) {
                // Stored before initCameraView() so that call sees the newly chosen type.
                photographType=msg
                initCameraView()
                // Only 1 to 6 swap the icon. Any other value still changes photographType but
                // leaves the icon as it was.
                when (msg) {
                    1 -> {
                        //点击拼图
                        val drawable = resources.getDrawable(R.mipmap.icon_home_camera_jigsaw_uncheck_1,null)
                        // setCompoundDrawables does not size the drawable itself, and without
                        // bounds the icon is not drawn.
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.camera_home_camera_image_palaces).setCompoundDrawables(null,drawable,null,null)
                    }

                    2 -> {
                        //点击拼图
                        val drawable = resources.getDrawable(R.mipmap.icon_home_camera_jigsaw_uncheck_2,null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.camera_home_camera_image_palaces).setCompoundDrawables(null,drawable,null,null)
                    }

                    3 -> {
                        //点击拼图
                        val drawable = resources.getDrawable(R.mipmap.icon_home_camera_jigsaw_uncheck_3,null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.camera_home_camera_image_palaces).setCompoundDrawables(null,drawable,null,null)
                    }

                    4 -> {
                        //点击拼图
                        val drawable = resources.getDrawable(R.mipmap.icon_home_camera_jigsaw_uncheck_4,null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.camera_home_camera_image_palaces).setCompoundDrawables(null,drawable,null,null)
                    }

                    5 -> {
                        //点击拼图
                        val drawable = resources.getDrawable(R.mipmap.icon_home_camera_jigsaw_uncheck_5,null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.camera_home_camera_image_palaces).setCompoundDrawables(null,drawable,null,null)
                    }

                    6 -> {
                        //点击拼图
                        val drawable = resources.getDrawable(R.mipmap.icon_home_camera_jigsaw_uncheck_6,null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.camera_home_camera_image_palaces).setCompoundDrawables(null,drawable,null,null)
                    }
                }
            }

        })

    }
    //初始化相机
    private fun startCamera() {
        Log.e("startCamera","....")
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, so the view lookups below happen on the UI
        // thread.
        cameraProviderFuture.addListener(Runnable {
            // CameraProvider
            cameraProvider = try {
                cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                return@Runnable
            } catch (e: ExecutionException) {
                return@Runnable
            }
            val displayMetrics = DisplayMetrics()
            findViewById<PreviewView>(R.id.camera_home_camera_previewView).getDisplay().getRealMetrics(displayMetrics)
            val screenAspectRatio: Int =
                aspectRatio(displayMetrics.widthPixels, displayMetrics.heightPixels)
            val rotation: Int = findViewById<PreviewView>(R.id.camera_home_camera_previewView).getDisplay().getRotation()

            // CameraProvider
            val cameraProvider = cameraProvider
                ?: throw IllegalStateException("Camera initialization failed.")
            // Preview
            preview = Preview.Builder()
                .setTargetRotation(rotation) //设置预览界面的时候，自动校准方向
                .setTargetResolution(cameraSize) //设置预览界面大小
                .build()
            // ImageCapture进行构建
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY) //优先保证图片质量
                .setFlashMode(ImageCapture.FLASH_MODE_OFF) //关闭闪光灯
                .setTargetRotation(rotation) //设置拍照方向
                .setTargetResolution(cameraSize) //设置拍照分辨率
                .build()
            val analysis = ImageAnalysis.Builder()
                .setTargetResolution(cameraSize)
                .setTargetRotation(rotation) //设置拍照方向
                .build()
            analysis.setAnalyzer(cameraExecutor,
                ImageAnalysis.Analyzer { image ->
                    val rotationDegrees: Int = image.getImageInfo().getRotationDegrees()
                })
            // 在重新绑定之前取消绑定
            cameraProvider.unbindAll()
            try {
                cameraProvider.bindToLifecycle(
                    this,
                    lensFacing,
                    preview,
                    imageCapture,
                    analysis
                )
                // 将预览连接到PreviewView
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_home_camera_previewView).getSurfaceProvider())
            } catch (e: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", e)
            }
        }, ContextCompat.getMainExecutor(this))

    }

    //拍照
    fun takePictureAndSaveImage(currTimes: Int) {
        // ImageCapture
        val imageCapture = imageCapture
            ?: throw IllegalStateException("Camera initialization failed.")

        // 根据镜头和镜像设置决定是否水平翻转
        val metadata = ImageCapture.Metadata()
        // The effective mirror flag is the negation of the stored setting. With nothing stored,
        // the back camera is not flipped and the front camera is flipped. Any selector other than
        // DEFAULT_BACK_CAMERA takes the front-camera default.
        if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            metadata.isReversedHorizontal = !SPUtils.getInstance().getBoolean("camera_mirror", true)
        } else {
            metadata.isReversedHorizontal = !SPUtils.getInstance().getBoolean("camera_mirror", false)
        }
        // The directory must exist before capture, or the save ends in onError.
        if (!File(getOutputDirectory()).exists()) {
            File(getOutputDirectory()).mkdirs()
        }
        // The file is named after the capture time in milliseconds, for example 1700000000000.png.
        val mPhotoFile = File(getOutputDirectory(), System.currentTimeMillis()
            .toString() + ".png"
        )
        // 创建输出物以保存图像的选项
        val outputOptions: ImageCapture.OutputFileOptions =
            ImageCapture.OutputFileOptions.Builder(mPhotoFile).setMetadata(metadata).build()
        // 设置图像捕获侦听器，该监听器在图像保存后触发
        // 回调运行在cameraExecutor上，更新界面需切回UI线程
        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,  // 拍照后调用接口
            object : ImageCapture.OnImageSavedCallback {
                // A failed save is only logged. If it is the last shot of a burst, the completion
                // block in onImageSaved never runs.
                override fun onError(exc: ImageCaptureException) {
                    exc.printStackTrace()
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // 如果未指定URI，则使用创建的URI/文件
                    savedUri = if (output.savedUri == null) {
                        Uri.fromFile(mPhotoFile)
                    } else {
                        output.savedUri
                    }
                    val finalCurrTimes = currTimes
                    runOnUiThread {
                        // The preview is hidden so the captured image shows in its place.
                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).visibility = View.INVISIBLE
                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(findViewById<View>(R.id.camera_home_camera_image_show) as ImageView)
                    }
                    sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + FileUtil.getPath(this@HomeCamera2Activity,savedUri))
                        )
                    )
                    //当所拍的多张照片保存成功后，请求通知相册刷新
                    if (finalCurrTimes == photographTimes - 1) {
                        //数据保存完毕
                        runOnUiThread {
                            cleanImageCache()
                            ToastUtils.showShort("已保存到相册")
                            initContinuousModelView()
                        }
                    }
                }
            })
    }

}
