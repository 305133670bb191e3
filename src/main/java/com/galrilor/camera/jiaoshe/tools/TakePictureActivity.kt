/*
 * Shows a live CameraX preview, takes one photo into an app folder, then shows that photo in place
 * of the preview. initView calls initCamera, which waits until the preview view is laid out and
 * then has startCamera bind preview, capture and an analysis use case that closes every frame to
 * this activity's lifecycle. takePicture writes a timestamped file on cameraExecutor, stores
 * savedUri and switches the screen to the captured image. saveImage may then rewrite the pixels
 * with rotation and mirroring, asks the media scanner to index the file, and either shows a toast
 * or returns the path. The orientation and display listeners keep imageCapture's target rotation
 * current, and isTakingPicture blocks a second shot until back or an error clears it.
 */
package com.galrilor.camera.jiaoshe.tools

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import com.bumptech.glide.Glide
import com.galrilor.camera.jiaoshe.ext.PermissionCode
import com.galrilor.camera.jiaoshe.ext.checkPermission
import com.galrilor.camera.jiaoshe.ext.permissionCamera
import com.galrilor.camera.jiaoshe.ext.readPictureDegree
import com.galrilor.camera.jiaoshe.ext.rotateBitmap
import com.galrilor.camera.jiaoshe.ext.showShortToast
import com.galrilor.camera.jiaoshe.util.FileUtil
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

class TakePictureActivity : BaseActivity() {
    /**
     * Single worker thread created in initCamera, shared by the analyzer and the capture
     * callbacks, and shut down in onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService

    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Rebuilt on every setupCameraUseCases call; it stays null until the first bind, so the
     * listeners' `?.` assignments do nothing before then.
     */
    var imageCapture: ImageCapture? = null
    private var preview: Preview? = null
    /**
     * Starts on the front lens. toggleCamera, the mirroring flag in takePicture and the branches
     * in saveImage all compare it against the two DEFAULT selectors.
     */
    private var lensFacing = CameraSelector.DEFAULT_FRONT_CAMERA
    /**
     * Holds -1 until the posted block in initCamera reads the preview's display, so
     * displayListener ignores every change before that.
     */
    private var displayId: Int = -1
    private var isCameraInitialized = false
    /**
     * Set when a capture starts and cleared only by onError or by returning to the live preview,
     * so after a successful shot no new capture runs until the user goes back.
     */
    private var isTakingPicture = false
    private var savedUri: Uri? = null

    /**
     * Read from the "enter_home" extra. With 0 the photo is saved and returned at once. With any
     * other value the save button appears; 1 then shows a toast, and other values return the path
     * and finish.
     */
    private var enterType:Int = 0

    companion object {
        /**
         * Reference ratios for aspectRatio. PHOTO_WIDTH and PHOTO_HEIGHT are the one fixed target
         * resolution that all three use cases request.
         */
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0
        private const val PHOTO_WIDTH = 1080
        private const val PHOTO_HEIGHT = 1920
    }

    private val displayManager by lazy { getSystemService(DISPLAY_SERVICE) as DisplayManager }
    private val orientationEventListener by lazy {
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) return
                // Maps device tilt in degrees to a Surface rotation, for example 100 gives
                // ROTATION_270, 200 gives ROTATION_180, 300 gives ROTATION_90, and both 10 and 330
                // give ROTATION_0.
                val rotation = when (orientation) {
                    in 45..134 -> Surface.ROTATION_270
                    in 135..224 -> Surface.ROTATION_180 // 倒置的竖屏
                    in 225..314 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0 //竖屏
                }
                // Only the capture's rotation follows the sensor, so saved photos match how the
                // device is held while the preview keeps its bind-time rotation.
                imageCapture?.targetRotation = rotation

            }
        }
    }

    // 显示屏旋转监听器
    private val displayListener = object : DisplayManager.DisplayListener {
        // Reacts only to the display recorded in displayId and copies that display's rotation into
        // the current capture use case.
        override fun onDisplayChanged(displayId: Int) {
            findViewById<PreviewView>(R.id.pv_take_picture_preview)?.let { view ->
                if (displayId == this@TakePictureActivity.displayId) {
                    imageCapture?.targetRotation = view.display.rotation
                }
            }
        }

        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
    }

    // 闪光灯模式
    private var flashMode by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newValue ->
        updateFlashIcon(newValue)
    }

    /** 输出目录 */
    private val outputDirectory: String by lazy {
        // Throws if FileUtil.getRootPath returns null. The folder is named after the app_name
        // string.
        FileUtil.getRootPath()!!.path + "/" + resources.getString(R.string.app_name)
    }


    override fun setLayoutId(): Int {
        return R.layout.activity_take_picture
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.take_picture_header))
        StatusBarUtil.darkMode(this, true)
        // Read before initCamera, so enterType is set before any capture callback can check it.
        enterType = intent?.getIntExtra("enter_home", 0)?: 0

        initCamera()

        initUIEvents()


    }

    override fun initData() {
    }

    private fun initCamera() {
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)
        // Delegates.observable runs its callback on every assignment, even an unchanged one, so
        // this line draws the off icon at start-up.
        flashMode = ImageCapture.FLASH_MODE_OFF

        // post defers until the view is attached, so its display is non-null when displayId is
        // read and when setupCameraUseCases reads metrics and rotation.
        findViewById<PreviewView>(R.id.pv_take_picture_preview).post {
            displayId = findViewById<PreviewView>(R.id.pv_take_picture_preview).display.displayId
            startCamera()
        }
    }

    private fun initUIEvents() {
        // 设置闪光灯按钮点击事件
        findViewById<ImageView>(R.id.iv_take_picture_light).setOnClickListener {
            toggleFlashMode()
        }
        findViewById<ImageView>(R.id.iv_take_picture_back).setOnClickListener {
            onBackPressed()
        }
        // 设置摄像头切换按钮点击事件
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_take_picture_switch), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Double-tap filtering comes from RxUtils.doubleClick, so one tap causes one lens
                // switch.
                toggleCamera()
            }
        })

        // 设置拍照按钮点击事件
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_photograph), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // takePicture runs only from the permission callback, after the camera permission
                // has been granted.
                this@TakePictureActivity.checkPermission(permissionCamera, PermissionCode.CODE_CAMERA) {
                    takePicture()
                }
            }
        })

        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_photo_save), object : RxUtils.OnEvent {
            override fun onEventClick() {
                runOnUiThread {
                    // The save button becomes visible only after onImageSaved has set savedUri.
                    // With enterType 1, saveImage shows a toast and onBackPressed then brings back
                    // the live preview.
                    saveImage(savedUri!!)
                    onBackPressed()
                }
            }
        })
    }

    override fun onBackPressed() {
        // A visible shutter button means the live preview is showing, so back leaves the activity;
        // otherwise back returns from the captured photo to the preview and clears
        // isTakingPicture. The camera stays bound throughout.
        if (findViewById<ImageView>(R.id.iv_photograph).visibility == View.VISIBLE){
            finish()
        }else{
            isTakingPicture = false
            findViewById<PreviewView>(R.id.pv_take_picture_preview).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_photograph).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_photo_save).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_take_picture_pre).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_take_picture_light).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_take_picture_switch).visibility = View.VISIBLE
        }
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main thread once the future has completed, so get() returns
        // without waiting.
        cameraProviderFuture.addListener({
            try {
                cameraProvider = cameraProviderFuture.get()
                setupCameraUseCases()
            } catch (e: InterruptedException) {
                showCameraError("相机启动失败")
            } catch (e: ExecutionException) {
                showCameraError("相机启动失败")
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun setupCameraUseCases() {
        // cameraProvider has just been assigned by startCamera, so the throw only guards a null
        // provider.
        val provider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
        // 获取当前屏幕尺寸
        val displayMetrics = DisplayMetrics()
        // Real metrics include system bar areas and give the full physical screen size.
        findViewById<PreviewView>(R.id.pv_take_picture_preview).display.getRealMetrics(displayMetrics)

        // 根据屏幕比例计算目标比例
        val screenAspectRatio = aspectRatio(displayMetrics.widthPixels, displayMetrics.heightPixels)
        val rotation = findViewById<PreviewView>(R.id.pv_take_picture_preview).display.rotation

        // 配置预览用例
        preview = Preview.Builder()
            .setTargetRotation(rotation)
            .setTargetResolution(Size(PHOTO_WIDTH, PHOTO_HEIGHT)) // 固定尺寸
            .build()

        // 配置拍照用例
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setFlashMode(flashMode)
            .setTargetRotation(rotation)
            .setTargetResolution(Size(PHOTO_WIDTH, PHOTO_HEIGHT)) // 固定尺寸
            .build()

        // 配置图像分析用例（可选）
        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(Size(PHOTO_WIDTH, PHOTO_HEIGHT)) // 固定尺寸
            .setTargetRotation(rotation)
            .build()
            .also { analysis ->
                analysis.setAnalyzer(cameraExecutor) { image ->
                    image.close()
                }
            }

        // unbindAll first means a lens switch replaces the old use cases instead of adding to
        // them. Any bind failure, such as a missing lens, shows a toast and skips setting
        // isCameraInitialized.
        try {
            // 解绑所有用例
            provider.unbindAll()
            provider.bindToLifecycle(this, lensFacing, preview, imageCapture, imageAnalysis).apply {
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.pv_take_picture_preview).surfaceProvider)
            }
            isCameraInitialized = true
        } catch (e: Exception) {
            showCameraError("相机绑定失败")
        }
    }
    /**
     * Posts to the UI thread, so it is safe to call from the provider listener or any worker
     * thread.
     */
    private fun showCameraError(message: String) {
        runOnUiThread {
            showShortToast(this, message)
        }
    }
    internal fun takePicture() {
        // Ignores taps while a shot is pending or before the first successful bind.
        if (isTakingPicture || !isCameraInitialized) return

        isTakingPicture = true
        // isCameraInitialized is set only after imageCapture has been built and bound, so the
        // throw guards a null capture use case.
        val imageCapture = imageCapture ?: throw IllegalStateException("Camera initialization failed.")
        // Asks CameraX to mirror the output horizontally when the front lens is selected, so the
        // file matches the mirrored preview.
        val metadata = ImageCapture.Metadata().apply {
            isReversedHorizontal = lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA
        }

        // 创建输出目录
        if (!File(outputDirectory).exists()) {
            File(outputDirectory).mkdirs()
        }
        // 创建输出文件
        val photoFile = File(outputDirectory, "${System.currentTimeMillis()}.png")
        // The file name is the current time in milliseconds, so two shots land in different files
        // unless they start in the same millisecond.
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata)
            .build()

        // Both callbacks run on cameraExecutor, which is why each one hops to the UI thread before
        // touching views or showing a toast.
        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {

                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // For file-based output the library may report no Uri, so the Uri of the known
                    // file is used instead.
                    savedUri = outputFileResults.savedUri ?: Uri.fromFile(photoFile)
                    runOnUiThread {
                        showCapturedImage()
                        // enterType 0 saves straight away, and saveImage then returns the path and
                        // finishes.
                        if (enterType == 0) {
                            saveImage(savedUri!!)
                        }else{
                            findViewById<ImageView>(R.id.iv_photo_save).visibility = View.VISIBLE
                        }
                    }
                }

                override fun onError(exception: ImageCaptureException) {
                    runOnUiThread {
                        Toast.makeText(this@TakePictureActivity, "拍照失败: ${exception.message}", Toast.LENGTH_SHORT).show()
                        // Cleared here so the user can retry; on success the flag stays set until
                        // back is pressed.
                        isTakingPicture = false
                    }
                }
            }
        )
    }

    /**
     * Swaps the live preview and its controls for the still photo. Glide loads savedUri, so the
     * call must come after it is set.
     */
    private fun showCapturedImage() {
        findViewById<PreviewView>(R.id.pv_take_picture_preview).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_photograph).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_take_picture_pre).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_take_picture_light).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_take_picture_switch).visibility = View.GONE
        Glide.with(this).load(savedUri).into(findViewById<ImageView>(R.id.iv_take_picture_pre))
    }


    // 切换摄像头
     fun toggleCamera() {
        // Rebinding through startCamera rebuilds imageCapture with the current flashMode, so the
        // flash setting carries over to the new lens.
        lensFacing = if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        startCamera()
    }

    private fun aspectRatio(width: Int, height: Int): Int {
        // Example: 1080x2400 gives 2.222, which is 0.889 from 4/3 and 0.444 from 16/9, so 16:9 is
        // chosen; 1536x2048 gives 1.333 and 4:3. A tie goes to 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        return if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }
    private fun toggleFlashMode() {
        // Assigning through the observable delegate also redraws the icon.
        flashMode = if (flashMode == ImageCapture.FLASH_MODE_OFF) {
            ImageCapture.FLASH_MODE_ON
        } else {
            ImageCapture.FLASH_MODE_OFF
        }
        // Applies the new mode to the bound capture so the next shot uses it; if nothing is bound
        // yet, the builder picks up flashMode at bind time.
        imageCapture?.flashMode = flashMode
    }

    /**
     * Shows the lit icon only for FLASH_MODE_ON; any other mode shows the plain icon.
     */
    internal fun updateFlashIcon(flashMode: Int) {
        findViewById<ImageView>(R.id.iv_take_picture_light).setImageResource(
            if (flashMode == ImageCapture.FLASH_MODE_ON) {
                R.mipmap.icon_take_picture_light_on
            } else {
                R.mipmap.icon_take_picture_light
            }
        )
    }


    private fun saveImage(savedUri:Uri) {
        // Decides by manufacturer name and API level whether to rewrite the file. Two named makers
        // on API 29+ keep the file as written. A third named maker on API 29+ rewrites only
        // back-lens shots. All other devices rewrite only front-lens shots.
        val filePath  = FileUtil.getPath(this, savedUri)
        // OPPO、VIVO（API 29 及以上）不做处理
        if (!(Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= 29)
            && !(Build.MANUFACTURER.uppercase() == "VIVO" && Build.VERSION.SDK_INT >= 29)) {
            if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= 29) {
                val bitmap = BitmapFactory.decodeFile(filePath )
                if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
                    //按图片角度旋转
                    val degree = readPictureDegree(filePath )
                    // rotateBitmap is skipped for 0 degrees, so upright shots are only mirrored.
                    val rotatedBitmap = if (degree != 0) rotateBitmap(bitmap, degree)!! else bitmap
                    //水平镜像
                    val matrix = Matrix()
                    // A scale of -1 mirrors about x = 0. createBitmap maps the bounds through the
                    // matrix and shifts them back to the origin, so no extra translate is needed.
                    matrix.postScale(-1f, 1f)
                    val resizedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.width, rotatedBitmap.height, matrix, true)
                    try {
                        if (!File(filePath).exists()) {
                            File(filePath).mkdirs()
                        }
                        val file = File(filePath)
                        // Overwrites the original file with PNG pixels. PNG is lossless, so the
                        // quality value 90 has no effect. Any write error is caught and dropped,
                        // and the flow goes on to the broadcast.
                        FileOutputStream(file).use { fos ->
                            if (resizedBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)) {
                                fos.flush()
                            }
                        }
                    } catch (e:Exception) {

                    }
                }
            } else if (lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA) {
                val bitmap = BitmapFactory.decodeFile(filePath )
                val matrix = Matrix()
                // Bitmap.compress writes no EXIF tag, so the file's EXIF turn and mirror go into
                // the pixels, the turn first, as EXIF applies them.
                matrix.postRotate(ExifInterface(filePath).rotationDegrees.toFloat())
                matrix.postScale(-1f, 1f)
                // Example: a 3000x4000 bitmap with EXIF rotation 90 comes out 4000x3000 and
                // mirrored.
                val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                try {
                    if (!File(filePath).exists()) {
                        File(filePath).mkdirs()
                    }
                    val file = File(filePath)
                    // Same overwrite as the back-lens branch: PNG output, with failures caught and
                    // ignored.
                    FileOutputStream(file).use { fos ->
                        if (rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)) {
                            fos.flush()
                        }
                    }
                } catch (e:Exception) {

                }
            }
        }
        // 通知系统图库更新
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$filePath")))
        // enterType 1 keeps the activity open with a toast. Any other value returns the file path,
        // not a Uri string, under "imageUri" and finishes.
        if (enterType == 1){
            showShortToast(this@TakePictureActivity, "保存成功")
        }else{
            setResult(RESULT_OK, Intent().putExtra("imageUri", filePath))
            finish()
        }
    }

    override fun onStart() {
        // The orientation listener starts on every onStart but is disabled only in onDestroy.
        super.onStart()
        // 启用界面方向变化监听器
        orientationEventListener.enable()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The camera needs no explicit unbind here because bindToLifecycle releases it when this
        // lifecycle is destroyed.
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        orientationEventListener.disable()
    }



}
