/*
 * Runs a CameraX capture screen: once the preview view is laid out it binds preview, capture and
 * analysis use cases to this activity's lifecycle, and a tap on the shutter writes a PNG into an
 * app-named folder. The saved file may be mirrored or rotated in place, depending on lens,
 * manufacturer and SDK level. It may be registered with the media store, is returned to the caller
 * as a path in the "imageUri" extra, and the activity then finishes. An orientation listener and a
 * display listener keep the capture rotation current. EventBus lets another screen close this one.
 */
package com.galrilor.camera.jiaoshe.camera

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.Toast

import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.galrilor.camera.jiaoshe.camera.utils.CameraConstants
import com.galrilor.camera.jiaoshe.camera.utils.UploadingImageUtils
import com.galrilor.camera.jiaoshe.ext.loadInter
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.FileUtil
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.SPUtils

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_take_camera_wmxj.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TakeCameraActivity : BaseActivity() {
    /**
     * Single background thread shared by the image analyzer and the capture callbacks, so
     * onImageSaved runs off the main thread; it is shut down in onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService

    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Rebuilt on every startCamera call, so the flash, orientation and display callbacks
     * null-check it rather than keep a reference.
     */
    internal var imageCapture: ImageCapture? = null

    /**
     * Read from the "isTake" intent extra; when true, saveImage also adds the file to the media
     * store and asks for a media scan.
     */
    private var isTake = false
    private var preview: Preview? = null
    private var savedUri: Uri? = null
    /**
     * Starts on the front lens and is flipped by toggleCamera; saveImage and takePicture compare
     * against the DEFAULT_* constants to pick mirroring.
     */
    private var lensFacing: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    private var homeDisplayType: Int = 1


    /**
     * Stays -1 until the preview view has a display, so onDisplayChanged matches no display before
     * then.
     */
    private var displayId: Int = -1

    private val displayManager by lazy {
        getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }
    /**
     * Filled by getSystemPhotoList with device image paths in reversed cursor order.
     */
    private val dataList = mutableListOf<String>()
    private val orientationEventListener by lazy {
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                // The sensor reports ORIENTATION_UNKNOWN when the device lies flat; the last
                // rotation is kept in that case.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }
                // Maps device angle to the opposite-direction surface rotation, e.g. 90 degrees
                // falls in 45..134 and gives ROTATION_270, while 350 or 20 degrees gives
                // ROTATION_0.
                val rotation = when (orientation) {
                    in 45..134 -> Surface.ROTATION_270
                    in 135..224 -> Surface.ROTATION_180
                    in 225..314 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }
                if (imageCapture != null) {
                    imageCapture!!.targetRotation = rotation
                }
            }
        }
    }
    /**
     * Each assignment, including the initial one in initView, swaps the flash icon; the capture
     * use case itself is updated separately by the click handler and by startCamera.
     */
    internal var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, new ->
        camera_iv_light.setImageResource(if (new == ImageCapture.FLASH_MODE_ON) R.mipmap.ic_camera_title_light_on else R.mipmap.ic_camera_title_light)
    }



    override fun setLayoutId(): Int {
        return R.layout.activity_take_camera_wmxj
    }

    /**
     * Setup order matters: the executor and flash mode must exist before startCamera runs, and the
     * camera starts in a post because the preview view has no display until it is attached.
     */
    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        getSystemPhotoList(this)
        isTake = intent.getBooleanExtra("isTake", false)
        homeDisplayType = intent.getIntExtra(CameraConstants.DISPLAY_TYPE, 1)
        // Counts camera launches in shared preferences, capping the stored value at 10.
        val cameraStartCount = (SPUtils.getInstance().getParam("comera_dialog_count", 0) as Int)
        if (cameraStartCount < 10) {
            SPUtils.getInstance().setParam("comera_dialog_count", cameraStartCount + 1)
        }
        cameraExecutor = Executors.newSingleThreadExecutor()
        // A null handler delivers display callbacks on the calling thread's looper.
        displayManager.registerDisplayListener(displayListener, null)
        flashMode = ImageCapture.FLASH_MODE_OFF
        camera_previewView.post {
            displayId = camera_previewView.display.displayId
            startCamera()
        }
        // Toggles flash between off and on after loadInter runs its callback, and pushes the new
        // mode to the live capture use case if one is bound.
        camera_iv_light.setOnClickListener {
            loadInter(this) {
                flashMode = if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                    ImageCapture.FLASH_MODE_ON
                } else {
                    ImageCapture.FLASH_MODE_OFF
                }
                imageCapture?.flashMode = flashMode
            }
        }
        camera_iv_close.setOnClickListener {
            finish()
        }

        // The lens switch and the shutter go through RxUtils.doubleClick, which receives each
        // button and an OnEvent callback.
        RxUtils.doubleClick(camera_tv_switch_camera, object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadInter(this@TakeCameraActivity) {
                    toggleCamera()
                }
            }
        })

        RxUtils.doubleClick(camera_iv_take_picture, object : RxUtils.OnEvent {
            override fun onEventClick() {
                takePicture()
            }
        })
    }

    override fun initData() {

    }
    /**
     * Queries every external image row, keeps paths ending in jpg, png, jpeg or bmp
     * (case-insensitive) that still exist on disk, and returns them in reverse order; an empty or
     * null cursor returns null and leaves dataList cleared.
     */
    private fun getSystemPhotoList(context: Context): List<String>? {
        dataList.clear()
        val imgList: ArrayList<String> = ArrayList()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver: ContentResolver = context.contentResolver
        val cursor = contentResolver.query(uri, null, null, null, null)
        if (cursor == null || cursor.count <= 0) {
            cursor?.close()
            return null
        }
        while (cursor.moveToNext()) {
            val path: String =
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // The extension is the text after the last dot; with no dot lastIndexOf returns -1, so
            // the whole path is compared, e.g. "photo" matches none of the four.
            if ((path.substring(path.lastIndexOf(".") + 1, path.length)
                    .lowercase() == "jpg"
                        || path.substring(path.lastIndexOf(".") + 1, path.length)
                    .lowercase() == "png"
                        || path.substring(path.lastIndexOf(".") + 1, path.length)
                    .lowercase() == "jpeg"
                        || path.substring(path.lastIndexOf(".") + 1, path.length)
                    .lowercase() == "bmp")
            ) {
                if (File(path).exists()) {
                    imgList.add(path)
                }
            }
        }
        cursor.close()
        imgList.reversed().forEach {
            dataList.add(it)
        }
        return dataList
    }

    override fun onStart() {
        super.onStart()
        // The orientation listener is enabled on every start and disabled only in onDestroy.
        orientationEventListener.enable()
    }


    /**
     * Waits for the process camera provider on the main executor, builds all three use cases at
     * 1080x1920 with the current display rotation, unbinds anything bound earlier and binds the
     * new set for the chosen lens; lens switches call this again.
     */
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            cameraProvider = try {
                cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            }

            //屏幕高度
            val metrics = DisplayMetrics().also { camera_previewView.display.getRealMetrics(it) }
            // Derived from the real screen size, including system bars.
            val screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels)
            val rotation = camera_previewView.display.rotation

            val localCameraProvider = cameraProvider
                ?: throw IllegalStateException("Camera initialization failed.")

            // Preview and capture both take the flash mode and the rotation at build time; later
            // rotation changes reach only imageCapture through the listeners.
            preview = Preview.Builder()
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()

            val imageAnalysis = ImageAnalysis.Builder()
                .setTargetResolution(Size(1080, 1920))
                .setTargetRotation(rotation)
                .build()
            imageAnalysis.setAnalyzer(cameraExecutor, ImageAnalysis.Analyzer { image ->
                val rotationDegrees = image.imageInfo.rotationDegrees
            })
            // Unbinding first lets a lens switch rebind without hitting the bound use cases of the
            // previous camera.
            localCameraProvider.unbindAll()

            try {
                localCameraProvider.bindToLifecycle(
                    this,
                    lensFacing,
                    preview!!,
                    imageCapture!!,
                    imageAnalysis
                )
                // The surface provider is attached after binding; a bind failure is only logged
                // and leaves the preview blank.
                preview?.setSurfaceProvider(camera_previewView.surfaceProvider)
            } catch (exc: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
            }

        }, ContextCompat.getMainExecutor(this))
    }
    /**
     * Captures to a timestamped PNG in outputDirectory and, once saved, switches the UI to show
     * the image and hands the file to saveImage.
     */
    private fun takePicture() {
        val imageCapture =
            imageCapture ?: throw IllegalStateException("Camera initialization failed.")
        val metadata = ImageCapture.Metadata()
        // The mirror preference defaults differ per lens: with no stored value the back camera is
        // not flipped and the front camera is flipped horizontally.
        if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            metadata.isReversedHorizontal =
                !SPUtils.getInstance().getBoolean("camera_mirror", true)
        } else {
            metadata.isReversedHorizontal =
                !SPUtils.getInstance().getBoolean("camera_mirror", false)
        }
        if (!File(outputDirectory).exists()) {
            File(outputDirectory).mkdirs()
        }
        // Names the file by current milliseconds, e.g. 1700000000000.png, so two shots in the same
        // millisecond share a name.
        val photoFile = File(
            outputDirectory,
            "${System.currentTimeMillis()}" + ".png"
        )

        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata)
            .build()
        imageCapture.takePicture(
            outputOptions, cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // A file-based output usually reports no savedUri, so the Uri is built from
                    // photoFile instead.
                    savedUri = if (output.savedUri == null) {
                        Uri.fromFile(photoFile)
                    } else {
                        output.savedUri
                    }
                    // The callback runs on cameraExecutor, so view changes and saveImage are moved
                    // to the main thread.
                    runOnUiThread {
                        camera_previewView.visibility = View.GONE
                        camera_rl_take_picture.visibility = View.GONE
                        camera_iv_take_image_show.visibility = View.VISIBLE
                        camera_rl_setting_take_camera.visibility = View.GONE
                        Glide.with(this@TakeCameraActivity).load(savedUri)
                            .into(camera_iv_take_image_show)
                        saveImage(savedUri)
                    }
                }

                override fun onError(exception: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exception.message}")
                    exception.printStackTrace()
                }
            })
    }



    /**
     * Resolves the Uri to a file path, may rewrite that file with a mirrored or rotated bitmap,
     * optionally publishes it, then returns the path to the caller and finishes.
     */
    private fun saveImage(savedUri: Uri?) {
        val path = FileUtil.getPath(this, savedUri)
        // The nested conditions skip all rewriting when the uppercased manufacturer matches either
        // of the first two names on Android 10 (Q) or later.
        if (Build.MANUFACTURER.uppercase() != "OPPO" || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (Build.MANUFACTURER.uppercase() != "VIVO" || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // On Q or later for this manufacturer only back-camera shots are rewritten;
                // front-camera shots are left as saved.
                if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val bitmap = BitmapFactory.decodeFile(path)
                    if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
                        val degree = UploadingImageUtils.readPictureDegree(path)
                        // Applies the EXIF rotation read from the file before mirroring, so the
                        // rewritten PNG is upright; a degree of 0 keeps the decoded bitmap.
                        @Suppress("NAME_SHADOWING") var bitmap = if (degree != 0) UploadingImageUtils.rotateBitmap(bitmap, degree) else bitmap
                        val matrix = Matrix()
                        // A scale of -1 on x flips the image left to right; createBitmap applies
                        // it with filtering.
                        matrix.postScale(-1F, 1F)
                        bitmap =
                            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                        if (!File(path).exists()) {
                            File(path).mkdirs()
                        }
                        val file = File(path)
                        try {
                            val fileOutputStream = FileOutputStream(file)
                            if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream)) {
                                fileOutputStream.flush()
                                fileOutputStream.close()
                            }
                        } catch (e: Exception) {
                        }
                    }
                } else if (lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA) {
                    // Reached for every other manufacturer and SDK combination not excluded above,
                    // and only for the front lens; the saved file is replaced by its horizontal
                    // mirror with no rotation step.
                    val bitmap = BitmapFactory.decodeFile(path)
                    val matrix = Matrix()
                    matrix.postScale(-1F, 1F)
                    val newBitmap =
                        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    if (!File(path).exists()) {
                        File(path).mkdirs()
                    }
                    val file = File(path)
                    try {
                        val fileOutputStream = FileOutputStream(file)
                        if (newBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream)) {
                            fileOutputStream.flush()
                            fileOutputStream.close()
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
        // On Q or later for the first and third manufacturer names no media store row is inserted,
        // but the scan broadcast and result are still sent.
        if (isTake) {
            if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            } else if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            } else {
                // Registers the file by its absolute path in the DATA column with a PNG mime type.
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, path)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            }
            sendBroadcast(
                Intent(
                    "android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://$path")
                )
            )
            // Both branches return the plain file path, not a content Uri, under the "imageUri"
            // key.
            setResult(Activity.RESULT_OK, Intent().putExtra("imageUri", path))
        } else {
            setResult(Activity.RESULT_OK, Intent().putExtra("imageUri", path))
        }
        finish()
    }

    /**
     * Any String posted on the default EventBus arrives here on the main thread; only "111" closes
     * the activity, and only if it is not already finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        if (fromMsg == "111" && !isFinishing) {
            finish()
        }
    }

    /**
     * Flips between the default back and front selectors and rebinds everything through
     * startCamera; any other selector value turns into the back camera.
     */
    fun toggleCamera() {
        lensFacing = if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        startCamera()
    }

    /**
     * Picks whichever standard ratio is closer to the long-over-short side ratio, e.g. 1080x2340
     * gives 2.17, which is 0.39 from 16:9 and 0.83 from 4:3, so RATIO_16_9; 1536x2048 gives
     * exactly 4:3.
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    /**
     * Releases everything initView and onStart registered: the analysis and capture thread, both
     * listeners and the EventBus subscription.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        orientationEventListener.disable()
        EventBus.getDefault().unregister(this)
    }

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) = Unit
        // Only changes on the display that holds the preview update the capture rotation; the safe
        // call yields Unit while the view is null.
        override fun onDisplayChanged(displayId: Int) = camera_previewView?.let { view ->
            if (displayId == this@TakeCameraActivity.displayId) {
                Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                imageCapture?.targetRotation = view.display.rotation
            }
        } ?: Unit
    }


    /**
     * Built on first use from FileUtil's root path plus the app name string, e.g. root
     * "/storage/emulated/0" gives "/storage/emulated/0/" followed by that name.
     */
    protected val outputDirectory: String by lazy {
        FileUtil.getRootPath().path + "/" + resources.getString(R.string.app_name)
    }
}
