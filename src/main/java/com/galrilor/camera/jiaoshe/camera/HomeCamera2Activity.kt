/*
 * Runs a CameraX shooting screen that shows a live preview with a draggable watermark. It either
 * takes one photo per shutter press or fills the cells of a grid layout shot by shot. initView
 * wires the buttons, registers a display listener and posts startCamera until the preview view is
 * attached. startCamera binds preview, capture and analysis use cases to this activity's
 * lifecycle, and onPause/onResume unbind and rebind them through isPaused. photographType picks
 * the layout: initCameraView sizes the preview and the cells, takePicture's save callback fills
 * the next cell by advancing currentPhotographNumber and moving the shared preview params, and
 * cleanImageCache resets both. Capture callbacks run on cameraExecutor, so their view changes go
 * through runOnUiThread.
 */
package com.galrilor.camera.jiaoshe.camera

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.display.DisplayManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.galrilor.camera.jiaoshe.app.MyApplication
import com.galrilor.camera.jiaoshe.camera.bean.CityBean
import com.galrilor.camera.jiaoshe.camera.bean.MarkMode
import com.galrilor.camera.jiaoshe.camera.dialog.Mark2Dialog
import com.galrilor.camera.jiaoshe.camera.dialog.QTPopup
import com.galrilor.camera.jiaoshe.camera.utils.MediaScannerConnectionUtils
import com.galrilor.camera.jiaoshe.camera.utils.WTLocationUtils
import com.galrilor.camera.jiaoshe.ext.PermissionCode
import com.galrilor.camera.jiaoshe.ext.checkPermission
import com.galrilor.camera.jiaoshe.ext.loadFull
import com.galrilor.camera.jiaoshe.ext.loadInter
import com.galrilor.camera.jiaoshe.ext.permissionCamera
import com.galrilor.camera.jiaoshe.ext.permissionExternal
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.FileUtil
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.SPUtils
import com.galrilor.camera.jiaoshe.util.SizeUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.util.ToastUtils
import com.galrilor.camera.jiaoshe.view.roundview.RoundLinearLayout
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView
import com.tbruyelle.rxpermissions2.RxPermissions
import `in`.xiandan.countdowntimer.CountDownTimerSupport
import `in`.xiandan.countdowntimer.OnCountDownTimerListener
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.imageResource

/**
 * Extends BaseActivity: the layout comes from setLayoutId, all setup happens in initView, and
 * initData is empty.
 */
class HomeCamera2Activity : BaseActivity() {
    /**
     * Set by either capture callback to the URI CameraX reports or, when that is null, to a file
     * URI of the output file. It is written on the executor thread and read by the Glide loads
     * inside runOnUiThread.
     */
    var savedUri: Uri? = null//保存图片的uri
    /**
     * Watermark description taken from the starting intent. A null value means refreshMark draws
     * nothing. refreshMark reads its type, left and top and writes the resolved and dragged
     * position back, so the same object carries the placement between redraws.
     */
    var curMode: MarkMode? = null
    private var intentType = 1//返回的类型
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Overwritten by checkAndRequestPermission with its position argument.
     */
    private var pos = 1
    /**
     * Shots per shutter press. At 1 the shutter calls takePicture directly. Any other value routes
     * the press to storageAction after a storage permission check. takePictureAndSaveImage treats
     * index photographTimes - 1 as the last shot, and initContinuousModelView shows the burst tip
     * only while it is above 1.
     */
    var photographTimes: Int = 1//拍摄张数
    /**
     * Index of the grid cell the next saved shot fills. takePicture's callback advances it after
     * each shot and wraps it to 0 after the last cell of the current layout. cleanImageCache also
     * resets it to 0.
     */
    private var currentPhotographNumber = 0 //当前拍摄张数
    private var firstTime: Long = 0


    override fun setLayoutId(): Int = R.layout.qt_activity_home_camera

    /*监听屏幕旋转*/
    private var displayId: Int = -1

    /**
     * Resolved on first use, which is the listener registration in initView; onDestroy uses the
     * same instance to unregister.
     */
    private val displayManager by lazy {
        this.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }


    /**
     * Keeps the capture rotation in step with the screen. When the display that hosts the preview
     * changes, its new rotation is pushed to imageCapture so that later saved photos use it. Other
     * display ids are ignored. Until initView's post stores the real id, displayId is -1, the
     * platform's invalid display id, so every change is skipped.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // The expression body must produce Unit, so both the let result and the null fallback for
        // a missing view end as Unit.
        override fun onDisplayChanged(displayId: Int) =
            findViewById<PreviewView>(R.id.camera_home_camera_previewView)?.let { view ->
                if (displayId == this@HomeCamera2Activity.displayId) {
                    Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                    // imageCapture is null until startCamera's provider listener has run, so
                    // rotation changes before that are dropped.
                    imageCapture?.targetRotation = view.display.rotation
                }
            } ?: Unit
    }
    /**
     * Set by onPause only when a provider exists, and read by onResume to decide whether to call
     * startCamera. It is never set back to false here, so after the first pause every later resume
     * rebinds the camera.
     */
    private var isPaused: Boolean = false

    /*录制定时器*/
    val handler: Handler = Handler()
    /**
     * Five-second countdown ticking every second. initCountDownTimerListener attaches its tick and
     * finish handlers. The cancel button, onBackPressed state 2 and onDestroy all stop it.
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
     * Folder named after the app label under FileUtil's root path. takePictureAndSaveImage creates
     * it on demand before writing each shot.
     */
    val outputDirectory: String by lazy {
        FileUtil.getRootPath().path + "/${resources.getString(R.string.app_name)}"
    }

    //相机选择器
    private var lensFacing: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA

    /**
     * Rebuilt on every startCamera run, together with imageCapture below.
     */
    private var preview: Preview? = null
    /**
     * Stays null if the provider future fails on the first start. onPause only unbinds and sets
     * isPaused when it is non-null.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Null until the first provider callback. Both capture methods throw IllegalStateException if
     * they run before then, and the display listener skips rotation updates.
     */
    private var imageCapture: ImageCapture? = null

    //设置比例
    var cameraSize: Size = Size(1080, 1440)
    /**
     * Height-to-width factor for a portrait 4:3 frame. initView multiplies the screen width by it:
     * a 1080 px wide screen gives 1439 px, because 1439.99… is truncated by toInt.
     */
    var ratio4To3 = 1.3333333333
    var ratio16To9 = 1.7777777777
    var isTake: Boolean = false
    /**
     * The grid inflated for the current photographType. It is replaced each time initCameraView
     * runs for types 1 to 6 and is not cleared for type 0. cleanImageCache and takePicture look up
     * the cell ImageViews inside it.
     */
    var cameraView: View? = null
    var isOnclick = false

    /**
     * The preview view's own FrameLayout.LayoutParams, captured once in initView. initCameraView,
     * takePicture and cleanImageCache change its width, height, gravity and topMargin in place,
     * and the preview sees the changes because it holds this same object. initCameraView and the
     * type-5 branches also reassign it, which requests a new layout.
     */
    private var layoutParams: FrameLayout.LayoutParams? = null
    /**
     * Handle of the coroutine launched when the countdown finishes, kept so that the cancel button
     * and onBackPressed can cancel it.
     */
    private var job: Job? = null

    private val cameraPermissions = arrayOf("android.permission.CAMERA")
    private val storagePermissions = arrayOf(
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE"
    )

    // 各按钮交给的动作
    private val proportionInterAction = CameraPermissionClick(this)
    /**
     * Each button's behaviour is an object built with this activity. Most are handed to loadInter
     * from the click handlers. storageAction and uploadAction are invoked directly, each only from
     * a permission callback.
     */
    private val switchInterAction = CameraToggleClick(this)
    private val jigsawInterAction = JigsawModeToggle(this)
    private val continuousInterAction = PhotographTimesClick(this)
    private val watermarkInterAction = MarkDialogClick(this)
    private val locationInterAction = LocationMarkClick(this)
    private val storageAction = CaptureModeSwitch(this)
    private val uploadAction = PhotographTypeClick(this)

    /**
     * Order matters here. cameraExecutor is created before the posted startCamera can use it.
     * layoutParams is captured before initCameraView resizes the preview through it. The final
     * refreshMark runs after the preview has its explicit pixel size.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this,findViewById(R.id.camera_home_camera_ll_bg))
        StatusBarUtil.darkMode(this,true)
        isTake = intent.getBooleanExtra("isTake",false)
        intentType = intent.getIntExtra("type",1)
        // getSerializableExtra gives null when the extra is absent, which leaves curMode null and
        // suppresses the watermark everywhere.
        curMode = intent.getSerializableExtra("MarkMode") as MarkMode?
        cameraSize = Size(screenWidth,(ratio4To3 * screenWidth).toInt())
        // One worker thread shared by the image analyzer and both capture paths' save callbacks,
        // so saves complete one at a time; onDestroy shuts it down.
        cameraExecutor = Executors.newSingleThreadExecutor()

        // With a null handler, callbacks arrive on this thread's looper.
        displayManager.registerDisplayListener(displayListener, null)
        // The display id is only available once the preview view is attached
        findViewById<PreviewView>(R.id.camera_home_camera_previewView).post {
            // startCamera is called only after displayId is known, so the first bind reads a
            // non-null display for its metrics and rotation.
            displayId = findViewById<PreviewView>(R.id.camera_home_camera_previewView).display.displayId
            startCamera()
        }
        // Creates jigsawPopup before any click can reach the palaces handler, which does nothing
        // while it is null.
        initPopWindow()
        // The cast requires the preview's parent to be a FrameLayout. The same params object is
        // later mutated by initCameraView, takePicture and cleanImageCache.
        layoutParams = findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams as FrameLayout.LayoutParams
        initCameraView()

        RxUtils.doubleClick(findViewById(R.id.camera_home_camera_image_back), object : RxUtils.OnEvent {
            override fun onEventClick() {
                onBackPressed()
            }
        })
        RxUtils.doubleClick2(findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion), 100, object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadInter(this@HomeCamera2Activity, proportionInterAction)
            }
        })
        RxUtils.doubleClick(findViewById(R.id.camera_home_camera_image_switch), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadInter(this@HomeCamera2Activity, switchInterAction)
            }
        })
        RxUtils.doubleClick2(findViewById<TextView>(R.id.camera_home_camera_image_jigsaw), 500, object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadInter(this@HomeCamera2Activity, jigsawInterAction)
            }
        })
        // Leaves grid mode: isJigsawed is flipped and the burst count goes back to 1. The
        // continuous and jigsaw icons and the burst tip are reset, and photographType returns to
        // 0. The palaces and return buttons hide while the continuous button and the watermark
        // controls show again. initCameraView then restores the full-size preview.
        RxUtils.doubleClick(findViewById<AppCompatTextView>(R.id.camera_home_camera_jigsaw_return), object : RxUtils.OnEvent {
            override fun onEventClick() {
                isJigsawed = !isJigsawed
                photographTimes = 1
                val drawable = resources.getDrawable(R.mipmap.icon_home_camera_continuous, null)
                // setCompoundDrawables draws nothing for a drawable without bounds, hence
                // setBounds to its minimum size first; the same pattern appears wherever an icon
                // is swapped.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                findViewById<TextView>(R.id.camera_home_camera_image_continuous).setCompoundDrawables(
                    null, drawable, null, null
                )
                findViewById<RoundLinearLayout>(R.id.camera_home_camera_tip_continuous).visibility = View.GONE
                findViewById<TextView>(R.id.camera_home_camera_tip_continuous_model).text = ""
                // Must be reset before initCameraView at the end of this handler, which branches
                // on it to size the preview.
                photographType = 0
                val jigsawDrawable = resources.getDrawable(R.mipmap.icon_home_camera_jigsaw_uncheck_1, null)
                jigsawDrawable.setBounds(0, 0, jigsawDrawable.minimumWidth, jigsawDrawable.minimumHeight)
                findViewById<TextView>(R.id.camera_home_camera_image_jigsaw).setCompoundDrawables(
                    null,
                    jigsawDrawable,
                    null,
                    null
                )
                findViewById<TextView>(R.id.camera_home_camera_image_continuous).visibility = View.VISIBLE
                findViewById<TextView>(R.id.camera_home_camera_image_palaces).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.camera_home_camera_jigsaw_return).visibility = View.GONE
                findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.VISIBLE
                initCameraView()
            }
        })
        RxUtils.doubleClick(findViewById(R.id.camera_home_camera_image_palaces), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The popup is shown anchored to the palaces button, and the current
                // photographType is passed to setDefaultCheck after it is shown.
                if (jigsawPopup != null) {
                    jigsawPopup?.showPopupWindow(findViewById<TextView>(R.id.camera_home_camera_image_palaces))
                    jigsawPopup?.setDefaultCheck(photographType)
                }
            }
        })
        // Camera permission is checked synchronously on each press. With one shot per press,
        // takePicture runs at once. Otherwise storageAction runs only from the storage
        // permission's grant callback. Without camera permission the press takes no picture:
        // checkAndRequestPermission asks for it and restarts the camera when it is granted.
        RxUtils.doubleClick2(findViewById(R.id.camera_home_camera_image_take_picture), 1000, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val rxPermissions = RxPermissions(this@HomeCamera2Activity)
                if (rxPermissions.isGranted(Manifest.permission.CAMERA)) {
                    if (photographTimes == 1) {
                        takePicture()
                    } else {
                        this@HomeCamera2Activity.checkPermission(
                            permissionExternal,
                            PermissionCode.CODE_STORAGE
                        ) {
                            storageAction()
                        }
                    }
                } else {
                    checkAndRequestPermission(0, isShowVideo = true)
                }
            }
        })

        // Stops the countdown and any pending finish coroutine, then on the main thread restores
        // the normal shutter UI. The timer label resets to 0s and the bottom bar switches from the
        // recording controls back to the normal ones.
        RxUtils.doubleClick(findViewById(R.id.camera_home_camera_image_cancel), object : RxUtils.OnEvent {
            override fun onEventClick() {
                mTimer.stop()
                if (job != null) { job?.cancel() }
                CoroutineScope(Dispatchers.Main).launch {
                    initContinuousModelView()
                    try {
                        findViewById<TextView>(R.id.camera_home_camera_image_delete_time).text = "0s"
                        findViewById<View>(R.id.camera_home_camera_image_record).isSelected = false
                        findViewById<View>(R.id.camera_home_camera_image_delete_time).visibility = View.GONE
                        findViewById<View>(R.id.camera_home_camera_ll_bottom_nom).visibility = View.VISIBLE
                        findViewById<View>(R.id.camera_home_camera_ll_bottom_record).visibility = View.GONE
                        findViewById<View>(R.id.camera_home_camera_image_delete).visibility = View.GONE
                        findViewById<View>(R.id.camera_home_camera_image_ensure).visibility = View.GONE
                    } catch (e: Exception) {
                    }
                }
            }
        })

        RxUtils.doubleClick2(findViewById(R.id.camera_home_camera_image_continuous), 500, object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadInter(this@HomeCamera2Activity, continuousInterAction)
            }
        })
        // Closing the burst tip drops photographTimes back to 1, so the next shutter press takes a
        // single picture through takePicture. The continuous icon and the watermark controls
        // return to their single-shot state.
        RxUtils.doubleClick(findViewById(R.id.camera_home_camera_tip_close), object : RxUtils.OnEvent {
            override fun onEventClick() {
                photographTimes = 1
                val drawable = resources.getDrawable(R.mipmap.icon_home_camera_continuous, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                findViewById<TextView>(R.id.camera_home_camera_image_continuous).setCompoundDrawables(
                    null, drawable, null, null
                )
                findViewById<RoundLinearLayout>(R.id.camera_home_camera_tip_continuous).visibility = View.GONE
                findViewById<TextView>(R.id.camera_home_camera_tip_continuous_model).text = ""
                findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.VISIBLE
            }
        })
        // Discards the displayed result and returns to live preview. cleanImageCache runs first,
        // while photographType still selects which cells to clear.
        RxUtils.doubleClick(findViewById(R.id.camera_home_camera_image_return), object : RxUtils.OnEvent {
            override fun onEventClick() {
                cleanImageCache()
                initHomeCameraView()
            }
        })
        RxUtils.doubleClick(findViewById(R.id.camera_home_camera_image_upload), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Saving is gated on the external-storage permission; uploadAction runs only from
                // its grant callback.
                this@HomeCamera2Activity.checkPermission(permissionExternal, 2) {
                    uploadAction()
                }
            }
        })

        RxUtils.doubleClick(findViewById(R.id.camera_ll_shuiyin), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadInter(this@HomeCamera2Activity, watermarkInterAction)
            }
        })
        RxUtils.doubleClick(findViewById(R.id.camera_ll_weizhi_nom), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadInter(this@HomeCamera2Activity, locationInterAction)
            }
        })

        // Draws the watermark described by the intent. For the default type 0, initCameraView
        // above has already drawn it once, and this call replaces it, because refreshMark clears
        // the container first.
        if (curMode != null) refreshMark()
    }

    /**
     * Swaps the location button for a spinner while WTLocationUtils resolves the city, and
     * restores it in the callback whether or not the fix succeeded. On state 1 the label, the
     * latitude and the longitude are stored in MmkvUtil, then the watermark and the sheet dialog
     * are refreshed. Any other state only shows a toast.
     */
    fun requestLocation() {
        findViewById<LinearLayout>(R.id.camera_ll_weizhi_nom).visibility = View.GONE
        findViewById<ProgressBar>(R.id.camera_pb_weizhi_progress).visibility = View.VISIBLE
        WTLocationUtils.instance.startLocation(object : WTLocationUtils.OnCityListener {
            override fun onCity(city: CityBean) {
                findViewById<LinearLayout>(R.id.camera_ll_weizhi_nom).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.camera_pb_weizhi_progress).visibility = View.GONE
                // Only state 1 counts as success; every other value takes the failure branch.
                if (city.state == 1) {
                    if (city.aoiName.isNullOrEmpty()) {
                        // The label joins city and district when aoiName is null or empty, and
                        // city and aoiName otherwise. getMarkView later reads it under the same
                        // key.
                        MmkvUtil.set("location_city_aoiname", city.city + "·" + city.district)
                    } else {
                        MmkvUtil.set("location_city_aoiname", city.city + "·" + city.aoiName)
                    }
                    // Coordinates are stored as text through toString, so readers must parse them
                    // back.
                    MmkvUtil.set("location_city_latitude", city.latitude.toString())
                    MmkvUtil.set("location_city_longitude", city.longitude.toString())
                    refreshMark()
                    // Skipped while sheetDialog is null; the watermark above is still refreshed.
                    sheetDialog?.notifyData()
                } else {
                    // The failure toast is chosen in this order: no network first, then GPS
                    // switched off, otherwise a generic location failure.
                    if (isInternetAvailable()) {
                        if (isGps()) {
                            ToastUtils.showLong("定位失败")
                        } else {
                            ToastUtils.showLong("请打开系统定位开关")
                        }
                    } else {
                        ToastUtils.showLong("请连接网络")
                    }
                }
            }
        })
    }

    /**
     * Checks only the GPS provider, so a device with network location on but GPS off reports false
     * here.
     */
    private fun isGps(): Boolean {
        val locationManager =
            getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }


    /**
     * 判断是否有网络连接
     *
     * @return 是否有网络
     */
    fun isInternetAvailable(): Boolean {
        // Uses the application context, not this activity. The result depends only on the
        // transport type of the active network, not on whether that network is validated.
        val context = MyApplication.CONTEXT
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = cm?.activeNetwork
            val nc = cm?.getNetworkCapabilities(activeNetwork)
            // getNetworkCapabilities returns null for a null or unknown network, so a missing
            // manager or no active network ends in false. Otherwise Wi-Fi, cellular or Ethernet
            // transport counts as online.
            return if (nc == null) {
                false
            } else {
                when {
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    else -> false
                }
            }
        } else {
            // Pre-API 23 path: the legacy activeNetworkInfo must report a Wi-Fi or mobile type.
            if (cm == null) {
                return false
            }
            val info =
                cm.activeNetworkInfo
            if (info != null) {
                // Other legacy types, Ethernet among them, fall through to the shared false at the
                // end.
                when (info.type) {
                    ConnectivityManager.TYPE_WIFI -> return true
                    ConnectivityManager.TYPE_MOBILE -> return true
                }
            }
        }
        return false
    }

    /**
     * True only when coarse, fine and extra-commands location permissions are all granted. This
     * no-argument overload is distinct from the three-argument checkPermission extension used by
     * the click handlers.
     */
    private fun checkPermission(): Boolean {
        return hasPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
        )
    }

    /**
     * checkSelfPermission returns either PERMISSION_GRANTED or PERMISSION_DENIED, so testing for
     * denied is the exact inverse of testing for granted.
     */
    private fun isPermissionDenied(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            permission
        ) == PackageManager.PERMISSION_DENIED
    }

    /**
     * Stops at the first denied permission. With no arguments the loop body never runs and the
     * result is true.
     */
    protected fun hasPermissions(vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (isPermissionDenied(permission)) {
                return false
            }
        }
        return true
    }


    /**
     * 刷新标记
     */
    fun refreshMark() {
        // Without a mode there is nothing to draw. Any watermark already in the container also
        // stays, because the removeAllViews below is skipped.
        if (curMode == null) return
        // Clearing first keeps exactly one watermark in the container across repeated calls from
        // initView, initCameraView and requestLocation.
        findViewById<FrameLayout>(R.id.camera_home_camera_mark).removeAllViews()
        // Reads sizes from the layout params rather than the measured size, so these are the pixel
        // values initCameraView last wrote. The drag handler below also clamps against these
        // captured values.
        val previewWidth: Int =
            findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams.width
        val previewHeight: Int =
            findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams.height
        val previewParams =
            findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams as FrameLayout.LayoutParams
        // The mark container shares the preview's params object, so it takes the preview's size,
        // gravity and margins and moves with it when those change.
        findViewById<FrameLayout>(R.id.camera_home_camera_mark).layoutParams =
            previewParams
        val markView = getMarkView()
        // measure(0, 0) is an UNSPECIFIED measure. It yields the mark's wrap-content height before
        // any layout, which the top clamp below needs.
        markView.measure(0, 0)
        // Default left inset of 20dp for marks that wrap their content.
        val pad = SizeUtils.dp2px(20F)
        // Types 9 and 13 span the full width and start at left 0; every other type wraps its
        // content.
        val markParams = when (curMode!!.type) {
            9, 13 -> ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            else -> ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }

        // A top of -1 means not yet placed. Both an unplaced mark and one stored too low snap to
        // the bottom edge. With previewHeight 1439 and a 200 px mark, the snap value is 1239; a
        // stored 1300 also becomes 1239, while a stored 500 is kept.
        val top = if ((curMode?.top ?: -1) == -1 || (curMode?.top ?: -1) > (previewHeight - markView.measuredHeight)) {
            previewHeight - markView.measuredHeight
        } else {
            curMode?.top ?: -1
        }

        // A left of -1 means not yet placed: full-width types start at 0 and the rest at the 20dp
        // pad. A stored left is used as is, without the size check that top gets.
        val left = if ((curMode?.left ?: -1) == -1) {
            when (curMode!!.type) {
                9, 13 -> 0
                else -> pad
            }
        } else {
            curMode?.left ?: -1
        }
        markParams.topMargin = top
        markParams.leftMargin = left
        // Writing the resolved values back makes later refreshMark calls keep this position
        // instead of recomputing it.
        curMode?.left = left
        curMode?.top = top
        // Copying into FrameLayout.LayoutParams keeps the margins. With no gravity set,
        // FrameLayout places the child at the top-start corner, so the margins act as offsets from
        // the preview's corner.
        markView.layoutParams = FrameLayout.LayoutParams(markParams)


        // Drag the mark inside the preview area and remember its position
        markView.setOnTouchListener(object : View.OnTouchListener {
            private var lastX = 0f
            private var lastY = 0f

            // Moves the mark by the raw finger delta since the previous event. Raw screen
            // coordinates stay stable while the view itself moves, so the delta does not feed back
            // on the motion. Returning true consumes every event, including the down, so the mark
            // receives the whole gesture.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastX = event.rawX
                        lastY = event.rawY
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val lp = v.layoutParams as ViewGroup.MarginLayoutParams
                        // coerceAtLeast(0) keeps the range valid when the mark is bigger than the
                        // preview, because coerceIn throws if its maximum is below its minimum. A
                        // 1080 px preview and a 400 px mark allow leftMargin 0 to 680.
                        val maxLeft = (previewWidth - v.width).coerceAtLeast(0)
                        val maxTop = (previewHeight - v.height).coerceAtLeast(0)
                        lp.leftMargin = (lp.leftMargin + (event.rawX - lastX).toInt()).coerceIn(0, maxLeft)
                        lp.topMargin = (lp.topMargin + (event.rawY - lastY).toInt()).coerceIn(0, maxTop)
                        v.layoutParams = lp
                        // The position is written back on every move, so a later refreshMark
                        // redraws the mark where it was dropped.
                        curMode?.left = lp.leftMargin
                        curMode?.top = lp.topMargin
                        lastX = event.rawX
                        lastY = event.rawY
                    }
                }
                return true
            }
        })

        findViewById<FrameLayout>(R.id.camera_home_camera_mark).addView(markView)
    }

    /**
     * 获取水印view
     */
    private fun getMarkView(): View {
        // Location label stored by requestLocation; null or empty until a fix has succeeded.
        val adr = MmkvUtil.getString("location_city_aoiname")
        // A null mode maps to 0 and, like any number outside 1 to 15, falls back to the first
        // layout.
        val markLayoutId = when (curMode?.type ?: 0) {
            1 -> R.layout.qt_mark_mode2_1
            2 -> R.layout.qt_mark_mode2_2
            3 -> R.layout.qt_mark_mode2_3
            4 -> R.layout.qt_mark_mode2_4
            5 -> R.layout.qt_mark_mode2_5
            6 -> R.layout.qt_mark_mode2_6
            7 -> R.layout.qt_mark_mode2_7
            8 -> R.layout.qt_mark_mode2_8
            9 -> R.layout.qt_mark_mode2_9
            10 -> R.layout.qt_mark_mode2_10
            11 -> R.layout.qt_mark_mode2_11
            12 -> R.layout.qt_mark_mode2_12
            13 -> R.layout.qt_mark_mode2_13
            14 -> R.layout.qt_mark_mode2_14
            15 -> R.layout.qt_mark_mode2_15
            else -> R.layout.qt_mark_mode2_1
        }
        // Inflated without a parent, so the root's XML layout attributes are not applied;
        // refreshMark supplies its own params.
        val markView = LayoutInflater.from(this).inflate(markLayoutId, null)
        // Only for these five layouts is camera_tv_location looked up and filled. An empty stored
        // label shows a fixed placeholder text instead.
        when (markLayoutId) {
            R.layout.qt_mark_mode2_1, R.layout.qt_mark_mode2_3, R.layout.qt_mark_mode2_7,
            R.layout.qt_mark_mode2_8, R.layout.qt_mark_mode2_13 -> {
                val locationText =
                    markView.findViewById<TextView>(R.id.camera_tv_location)
                if (adr.isNullOrEmpty()) {
                    locationText.text = "我在这里"
                } else {
                    locationText.text = adr
                }
            }
        }
        return markView
    }

    /**
     * Attaches mTimer's handlers. Each tick makes the counter visible and shows whole seconds
     * left, by integer division: 4999 ms shows 4. The finish handler hides the counter and
     * launches countDownFinish on the main thread, keeping the job so that it can be cancelled.
     * onCancel does nothing.
     */
    fun initCountDownTimerListener() {
        mTimer.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.camera_home_camera_chronometer).visibility = View.VISIBLE
                findViewById<TextView>(R.id.camera_home_camera_chronometer).text = (millisUntilFinished/1000).toString()
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.camera_home_camera_chronometer).visibility = View.GONE
                // The coroutine handle is kept in job; countDownFinish runs on the main thread.
                job = CoroutineScope(Dispatchers.Main).launch {
                    countDownFinish()
                }
            }

            override fun onCancel() {
            }
        })
    }


    /**
     * Releases the camera while the activity is in the background. isPaused is set only when a
     * provider was obtained, so onResume does not restart a camera that never started.
     */
    override fun onPause() {
        super.onPause()
        if (cameraProvider != null) {
            isPaused = true
            cameraProvider?.unbindAll()
        }
    }


    /**
     * startCamera unbinds everything and rebinds with the new selector, so the switch takes effect
     * once the provider future completes.
     */
    fun toggleCamera() {
        // The front camera is the default, so the first toggle picks the back camera.
        lensFacing = if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        startCamera()
    }


    /**
     * Picks whichever of 4:3 and 16:9 lies closer to the long-to-short side ratio, with ties going
     * to 4:3. Using max over min makes orientation irrelevant. For 1080×2340 the ratio is 2.1667,
     * which is 0.833 from 4:3 and 0.389 from 16:9, so RATIO_16_9 is returned.
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        val RATIO_4_3_VALUE = 4.0 / 3.0
        val RATIO_16_9_VALUE = 16.0 / 9.0
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(
                previewRatio - RATIO_16_9_VALUE,
            )
        ) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    /**
     * 初始化相机视图
     */
    fun initCameraView(){
        // Clears the single-shot result image, then sizes the preview to one grid cell for
        // photographType. It inflates the matching grid into frame_show and gives every cell
        // ImageView its cell size. With cameraSize 1080×1439, type 2 gives 540×719 cells, type 4
        // gives 1080×479 strips and type 6 gives 540×479. Values outside 0 to 6 leave the layout
        // unchanged.
        findViewById<ImageView>(R.id.camera_home_camera_image_show).imageResource = 0
        when (photographType){
            0->{
                // Type 0 removes any grid, restores the preview to the full cameraSize and redraws
                // the watermark against that size.
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).removeAllViews()
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height
                findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams
                refreshMark()

                // This local shadows the field: it holds the result ImageView's params, not the
                // preview's.
                val layoutParams = findViewById<ImageView>(R.id.camera_home_camera_image_show).layoutParams

                layoutParams.width = cameraSize.width
                layoutParams.height = cameraSize.height
                findViewById<ImageView>(R.id.camera_home_camera_image_show).layoutParams = layoutParams
            }
            1->{
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).removeAllViews()
                // Types 1 to 6 follow one pattern: inflate the grid, shrink the preview to the
                // first cell's size, and size each cell. takePicture then moves the preview from
                // cell to cell.
                cameraView = LayoutInflater.from(this).inflate(R.layout.qt_type_one_camera_image, null)
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).addView(cameraView)
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height / 2
                findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.camera_type_one_camera_image_1)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 2)
                cameraView?.findViewById<ImageView>(R.id.camera_type_one_camera_image_2)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 2)
            }
            2->{
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).removeAllViews()
                cameraView = LayoutInflater.from(this).inflate(R.layout.qt_type_two_camera_image, null)
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).addView(cameraView)
                layoutParams?.width = cameraSize.width / 2
                layoutParams?.height = cameraSize.height / 2
                findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_1)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
                cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_2)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
                cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_3)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
                cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_4)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
            }
            3->{
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).removeAllViews()
                cameraView = LayoutInflater.from(this).inflate(R.layout.qt_type_three_camera_image, null)
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).addView(cameraView)
                layoutParams?.width = cameraSize.width / 2
                layoutParams?.height = cameraSize.height
                findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.camera_type_three_camera_image_1)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height)
                cameraView?.findViewById<ImageView>(R.id.camera_type_three_camera_image_2)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height)
            }
            4->{
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).removeAllViews()
                cameraView = LayoutInflater.from(this).inflate(R.layout.qt_type_four_camera_image, null)
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).addView(cameraView)
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height / 3
                findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.camera_type_four_camera_image_1)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.camera_type_four_camera_image_2)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.camera_type_four_camera_image_3)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 3)
            }
            5->{
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).removeAllViews()
                cameraView = LayoutInflater.from(this).inflate(R.layout.qt_type_five_camera_image, null)
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).addView(cameraView)
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height / 2
                findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.camera_type_five_camera_image_1)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 2)
                // Type 5 mixes a full-width first cell with two half-width cells. That is why
                // takePicture resizes the preview during this type's sequence, unlike the other
                // types.
                cameraView?.findViewById<ImageView>(R.id.camera_type_five_camera_image_2)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
                cameraView?.findViewById<ImageView>(R.id.camera_type_five_camera_image_3)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
            }
            6->{
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).removeAllViews()
                cameraView = LayoutInflater.from(this).inflate(R.layout.qt_type_six_camera_image, null)
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).addView(cameraView)
                layoutParams?.width = cameraSize.width / 2
                layoutParams?.height = cameraSize.height / 3
                findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_1)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_2)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_3)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_4)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_5)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_6)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
            }
        }
    }

    /**
     * The popup callback receives the chosen layout number, stores it in photographType and
     * rebuilds the preview and grid. It then swaps the palaces icon to the matching drawable. A
     * value outside 1 to 6 still changes the layout but leaves the icon alone.
     */
    private fun initPopWindow() {
        jigsawPopup=QTPopup(this)
        jigsawPopup!!.setCallBack(object :QTPopup.CallBack{
            override fun onClick(msg: Int) {
                photographType=msg
                initCameraView()
                when (msg) {
                    1 -> {
                        //点击拼图
                        val drawable = resources.getDrawable(R.mipmap.icon_home_camera_jigsaw_uncheck_1,null)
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
    fun startCamera() {
        Log.e("startCamera","....")
        // The listener runs on the main executor, so every view read and the bind happen on the UI
        // thread. Each run rebuilds preview, capture and analysis with cameraSize and the current
        // display rotation. It then unbinds everything and binds them to this activity's lifecycle
        // with lensFacing. A failed bind is only logged.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(Runnable {
            // CameraProvider
            cameraProvider = try {
                // get() would block, but the listener only runs once the future is complete, so it
                // returns at once. If the future failed, the return inside the catch skips the
                // assignment, leaving cameraProvider unchanged and nothing bound.
                cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                return@Runnable
            } catch (e: ExecutionException) {
                return@Runnable
            }
            val displayMetrics = DisplayMetrics()
            // getRealMetrics reports the full display including system bars. display is non-null
            // only while the preview is attached, which is why initView's first call is posted.
            findViewById<PreviewView>(R.id.camera_home_camera_previewView).display.getRealMetrics(displayMetrics)
            val screenAspectRatio: Int =
                aspectRatio(displayMetrics.widthPixels, displayMetrics.heightPixels)
            // The same rotation seeds all three use cases; later changes reach imageCapture only
            // through the display listener.
            val rotation: Int = findViewById<PreviewView>(R.id.camera_home_camera_previewView).display.rotation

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
                    val rotationDegrees: Int = image.imageInfo.rotationDegrees
                })
            // 在重新绑定之前取消绑定
            cameraProvider.unbindAll()
            try {
                // Binding to this activity lets CameraX stop the use cases with its lifecycle. A
                // combination the device cannot support throws here and is caught and logged,
                // leaving the camera unbound.
                cameraProvider.bindToLifecycle(
                    this,
                    lensFacing,
                    preview,
                    imageCapture,
                    analysis
                )
                // 将预览连接到PreviewView
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_home_camera_previewView).surfaceProvider)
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
        // Mirroring depends on the lens and the saved preference. With the default settings, the
        // back camera saves unmirrored (!true) and the front camera saves mirrored (!false).
        // Setting camera_mirror flips the result for the matching lens.
        if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            metadata.isReversedHorizontal = !SPUtils.getInstance().getBoolean("camera_mirror", true)
        } else {
            metadata.isReversedHorizontal = !SPUtils.getInstance().getBoolean("camera_mirror", false)
        }
        // Creates the folder tree on first use; an existing folder is left as it is.
        if (!File(outputDirectory).exists()) {
            File(outputDirectory).mkdirs()
        }
        // Each shot is named by the current millisecond timestamp inside outputDirectory.
        val photoFile = File(outputDirectory, System.currentTimeMillis()
            .toString() + ".png"
        )
        // 创建输出物以保存图像的选项
        val outputOptions: ImageCapture.OutputFileOptions =
            ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build()
        // 设置图像捕获侦听器，该监听器在图像保存后触发
        // 回调运行在cameraExecutor上，更新界面需切回UI线程
        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,  // 拍照后调用接口
            object : ImageCapture.OnImageSavedCallback {
                // Failures are only printed. The UI stays as it was, and a failed last shot means
                // the completion reset below never runs.
                override fun onError(exc: ImageCaptureException) {
                    exc.printStackTrace()
                }

                // Runs on cameraExecutor after each save. The newest shot replaces the hidden
                // preview on screen and is announced to the media scanner. currTimes is compared
                // with photographTimes - 1, so with an index counting from 0 only the last shot
                // ends the run. With photographTimes 3, indexes 0, 1 and 2 each save a file, and
                // index 2 triggers the reset.
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // 如果未指定URI，则使用创建的URI/文件
                    savedUri = if (output.savedUri == null) {
                        Uri.fromFile(photoFile)
                    } else {
                        output.savedUri
                    }
                    runOnUiThread {
                        // INVISIBLE keeps the preview's layout space, unlike the GONE that
                        // takePicture uses for its result screen.
                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).visibility = View.INVISIBLE
                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(findViewById<ImageView>(R.id.camera_home_camera_image_show))
                    }
                    sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + FileUtil.getPath(this@HomeCamera2Activity,savedUri))
                        )
                    )
                    //当所拍的多张照片保存成功后，请求通知相册刷新
                    if (currTimes == photographTimes - 1) {
                        //数据保存完毕
                        runOnUiThread {
                            // Clears the shown image for the current photographType, then restores
                            // the shooting controls and burst tip for the next run.
                            cleanImageCache()
                            ToastUtils.showShort("已保存到相册")
                            initContinuousModelView()
                        }
                    }
                }
            })
    }

    /**
     * Single-shot and grid path: it writes one JPEG into the external cache dir, then updates the
     * UI according to photographType. Type 0 hides the live controls, shows the result with return
     * and upload buttons, and sets currentViewState to 1. Types 1 to 6 set it to 3, load the shot
     * into the current cell, and move the shared preview params over the next empty cell. The last
     * cell instead hides the preview and shutter and shows upload.
     */
    private fun takePicture() {
        // Get a stable reference of the modifiable image capture use case
        (imageCapture ?: throw IllegalStateException("Camera initialization failed.")).let { imageCapture ->

            // Setup image capture metadata
            val metadata = ImageCapture.Metadata().apply {

                // Mirroring follows the saved preference, whose default depends on the lens
                isReversedHorizontal = if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
                    !SPUtils.getInstance().getBoolean("camera_mirror", true)
                } else {
                    !SPUtils.getInstance().getBoolean("camera_mirror", false)
                }

            }

            // Millisecond precision in the name; SimpleDateFormat here uses the default locale and
            // time zone.
            val dateFormat = "yyyy-MM-dd-HH-mm-ss-SSS"

            // Create time-stamped output file to hold the image
            val photoFile = File(
                externalCacheDir?.let {
                    // A missing external cache dir, or one that is not a directory, makes
                    // takePicture return without capturing.
                    if (it.exists() && it.isDirectory) {
                        it.absolutePath + String.format("/%s.jpg", SimpleDateFormat(dateFormat).format(System.currentTimeMillis()))
                    } else {
                        null
                    }
                } ?: return
            ).apply {
                // createNewFile returns false for an existing file, which is then reused. Only a
                // file still absent afterwards aborts the capture.
                createNewFile()
                if (!this.exists()) return
            }

            // Setup image capture output
            val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
                .setMetadata(metadata)
                .build()

            // Setup image capture listener which is triggered after photo has been taken
            imageCapture.takePicture(
                outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
                    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                        // A null savedUri from CameraX falls back to the file's own URI.
                        this@HomeCamera2Activity.savedUri = outputFileResults.savedUri ?: Uri.fromFile(photoFile)

                        // Show the thumbnail of captured image on the screen

                        runOnUiThread {
                            // Hidden for every photographType, including values outside 0 to 6.
                            findViewById<LinearLayout>(R.id.camera_home_camera_left_all).visibility = View.GONE
                            when (photographType) {
                                // Type 0 switches to the result screen: the shot replaces the
                                // preview, and return and upload become the only actions.
                                // onBackPressed reads currentViewState 1 to clean up before
                                // finishing.
                                0 -> {
                                    currentViewState = 1
                                    Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                        findViewById<ImageView>(R.id.camera_home_camera_image_show)
                                    )
                                    findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                    findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.GONE
                                    findViewById<ImageView>(R.id.camera_home_camera_image_take_picture).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.GONE
                                    findViewById<PreviewView>(R.id.camera_home_camera_previewView).visibility = View.GONE
                                    findViewById<RelativeLayout>(R.id.camera_home_camera_complete_all).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.camera_home_camera_image_return).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.VISIBLE
                                }
                                // Two stacked halves. After the first shot the preview drops half
                                // the height to sit over cell 2. The second shot fills cell 2,
                                // returns the preview to the top and ends the sequence.
                                1 -> {
                                    currentViewState = 3
                                    layoutParams?.width = cameraSize.width
                                    layoutParams?.height = cameraSize.height / 2

                                    findViewById<RelativeLayout>(R.id.camera_home_camera_complete_all).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.camera_home_camera_image_return).visibility = View.VISIBLE

                                    // The branch runs after the save, so currentPhotographNumber
                                    // names the cell this shot fills. The layout values set here
                                    // position the preview for the following shot.
                                    if (currentPhotographNumber == 0) {
                                        currentPhotographNumber = 1

                                        // With cameraSize height 1439, the preview moves down 719
                                        // px.
                                        layoutParams?.topMargin = cameraSize.height / 2

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_one_camera_image_1) as ImageView)
                                        )

                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 1) {
                                        currentPhotographNumber = 0

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_one_camera_image_2) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_take_picture).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.GONE
                                        findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.GONE
                                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.VISIBLE

                                        // Back to the top with no margin, so a new sequence starts
                                        // over cell 1.
                                        layoutParams?.gravity = Gravity.TOP
                                        layoutParams?.topMargin = 0
                                    }
                                }
                                // 2×2 grid. After the first shot the preview moves top-right, then
                                // bottom-left, then bottom-right. The fourth shot fills cell 4 and
                                // returns it to top-start. Vertical placement comes from
                                // topMargin, because FrameLayout treats a gravity with no vertical
                                // part as top.
                                2 -> {
                                    currentViewState = 3
                                    layoutParams?.width = cameraSize.width / 2
                                    layoutParams?.height = cameraSize.height / 2

                                    findViewById<RelativeLayout>(R.id.camera_home_camera_complete_all).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.camera_home_camera_image_return).visibility = View.VISIBLE

                                    if (currentPhotographNumber == 0) {
                                        currentPhotographNumber = 1

                                        layoutParams?.gravity = Gravity.TOP or Gravity.END

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_1) as ImageView)
                                        )

                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 1) {
                                        currentPhotographNumber = 2

                                        layoutParams?.topMargin = cameraSize.height / 2
                                        layoutParams?.gravity = Gravity.START

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_2) as ImageView)
                                        )

                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 2) {
                                        currentPhotographNumber = 3

                                        layoutParams?.topMargin = cameraSize.height / 2
                                        layoutParams?.gravity = Gravity.END

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_3) as ImageView)
                                        )

                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 3) {
                                        currentPhotographNumber = 0

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_4) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_take_picture).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.GONE
                                        findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.GONE
                                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.VISIBLE

                                        layoutParams?.gravity = Gravity.TOP or Gravity.START
                                        layoutParams?.topMargin = 0
                                    }
                                }
                                // Two side-by-side halves at full height. After the first shot the
                                // preview moves to the end side. The second shot fills cell 2 and
                                // returns it to the start.
                                3 -> {
                                    currentViewState = 3
                                    layoutParams?.width = cameraSize.width / 2
                                    layoutParams?.height = cameraSize.height

                                    findViewById<RelativeLayout>(R.id.camera_home_camera_complete_all).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.camera_home_camera_image_return).visibility = View.VISIBLE

                                    if (currentPhotographNumber == 0) {
                                        currentPhotographNumber = 1

                                        layoutParams?.gravity = Gravity.END

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_three_camera_image_1) as ImageView)
                                        )

                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 1) {
                                        currentPhotographNumber = 0

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_three_camera_image_2) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_take_picture).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.GONE
                                        findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.GONE
                                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.VISIBLE

                                        layoutParams?.gravity = Gravity.START
                                        layoutParams?.topMargin = 0
                                    }
                                }
                                // Three stacked strips. The preview moves down one third, then two
                                // thirds, and the third shot returns it to the top. With height
                                // 1439 the margins are 479 and 958, because the division happens
                                // before the multiplication.
                                4 -> {
                                    currentViewState = 3
                                    layoutParams?.width = cameraSize.width
                                    layoutParams?.height = cameraSize.height / 3

                                    findViewById<RelativeLayout>(R.id.camera_home_camera_complete_all).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.camera_home_camera_image_return).visibility = View.VISIBLE

                                    if (currentPhotographNumber == 0) {
                                        currentPhotographNumber = 1

                                        layoutParams?.topMargin = cameraSize.height / 3

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_four_camera_image_1) as ImageView)
                                        )

                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 1) {
                                        currentPhotographNumber = 2

                                        // 1439 / 3 = 479 in integer arithmetic, then × 2 gives
                                        // 958.
                                        layoutParams?.topMargin = cameraSize.height / 3 * 2
                                        layoutParams?.gravity = Gravity.START

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_four_camera_image_2) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 2) {
                                        currentPhotographNumber = 0

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_four_camera_image_3) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_take_picture).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.GONE
                                        findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.GONE
                                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.VISIBLE

                                        layoutParams?.gravity = Gravity.TOP
                                        layoutParams?.topMargin = 0
                                    }
                                }
                                // The first cell is full width and the next two are half width.
                                // Each branch therefore sets the size and reassigns the params to
                                // the preview itself, and the final shot restores the full-width
                                // first-cell size.
                                5 -> {
                                    currentViewState = 3
                                    findViewById<RelativeLayout>(R.id.camera_home_camera_complete_all).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.camera_home_camera_image_return).visibility = View.VISIBLE

                                    if (currentPhotographNumber == 0) {

                                        // The first shot leaves the full-width top cell; the
                                        // preview shrinks to half width and moves to the lower
                                        // start half.
                                        layoutParams?.width = cameraSize.width / 2
                                        layoutParams?.height = cameraSize.height / 2
                                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams

                                        currentPhotographNumber = 1

                                        layoutParams?.gravity = Gravity.START
                                        layoutParams?.topMargin = cameraSize.height / 2

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_five_camera_image_1) as ImageView)
                                        )

                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 1) {

                                        layoutParams?.width = cameraSize.width / 2
                                        layoutParams?.height = cameraSize.height / 2
                                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams

                                        currentPhotographNumber = 2

                                        layoutParams?.gravity = Gravity.END
                                        layoutParams?.topMargin = cameraSize.height / 2

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_five_camera_image_2) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 2) {
                                        currentPhotographNumber = 0

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_five_camera_image_3) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_take_picture).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.GONE
                                        findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.GONE
                                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.VISIBLE

                                        // Ends the sequence by restoring the full-width,
                                        // half-height size of cell 1 at the top.
                                        layoutParams?.gravity = Gravity.TOP
                                        layoutParams?.topMargin = 0
                                        layoutParams?.width = cameraSize.width
                                        layoutParams?.height = cameraSize.height / 2
                                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams
                                    }
                                }
                                // 3 rows by 2 columns, filled across each row. After each shot the
                                // preview moves to top-end, middle-start, middle-end, bottom-start
                                // and bottom-end. The sixth shot returns it to top-start and ends
                                // the sequence.
                                6 -> {
                                    currentViewState = 3
                                    layoutParams?.width = cameraSize.width / 2
                                    layoutParams?.height = cameraSize.height / 3

                                    findViewById<RelativeLayout>(R.id.camera_home_camera_complete_all).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.camera_home_camera_image_return).visibility = View.VISIBLE

                                    if (currentPhotographNumber == 0) {
                                        currentPhotographNumber = 1

                                        layoutParams?.gravity = Gravity.TOP or Gravity.END

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_1) as ImageView)
                                        )

                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 1) {
                                        currentPhotographNumber = 2

                                        layoutParams?.topMargin = cameraSize.height / 3
                                        layoutParams?.gravity = Gravity.START

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_2) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 2) {
                                        currentPhotographNumber = 3

                                        layoutParams?.topMargin = cameraSize.height / 3
                                        layoutParams?.gravity = Gravity.END

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_3) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 3) {
                                        currentPhotographNumber = 4

                                        layoutParams?.topMargin = cameraSize.height / 3 * 2
                                        layoutParams?.gravity = Gravity.START

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_4) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 4) {
                                        currentPhotographNumber = 5

                                        layoutParams?.topMargin = cameraSize.height / 3 * 2
                                        layoutParams?.gravity = Gravity.END

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_5) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 5) {
                                        currentPhotographNumber = 0

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_6) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_take_picture).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.GONE
                                        findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.GONE
                                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.VISIBLE

                                        layoutParams?.gravity = Gravity.TOP or Gravity.START
                                        layoutParams?.topMargin = 0
                                    }

                                }
                                else -> {}
                            }
                        }
                    }

                    // Failures are only printed. currentPhotographNumber does not advance, so the
                    // next press retries the same cell.
                    override fun onError(exception: ImageCaptureException) {
                        exception.printStackTrace()
                    }
                })
        }
    }

    /*
     * 照片保存以及显示
     * @param savedUri 照片存储的uri
    */
    internal fun saveImage(savedUri: Uri?, view: View? = null) {
        // Wraps the view and this activity in a SaveImageAction and passes it to loadFull.
        loadFull(SaveImageAction(view, this))
    }

    /*
     * 清除照片缓存
    */
    internal fun cleanImageCache() {
        // Clears what the current photographType displayed. It resets currentPhotographNumber and
        // the preview's gravity and top margin so the next sequence starts at cell 1. It must run
        // before photographType changes, since it clears only the active type's views. The
        // non-null casts require cameraView to hold that type's grid.
        when (photographType) {
            0 -> {
                // Type 0 has no grid, so only the result image is cleared.
                findViewById<ImageView>(R.id.camera_home_camera_image_show).imageResource = 0
            }

            1 -> {
                currentPhotographNumber = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_one_camera_image_1) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_one_camera_image_2) as ImageView).imageResource = 0
                layoutParams?.gravity = Gravity.TOP
                layoutParams?.topMargin = 0
            }
            2 -> {
                currentPhotographNumber = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_1) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_2) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_3) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_4) as ImageView).imageResource = 0
                // Gravity.START + Gravity.TOP equals START or TOP, because the two flag values
                // share no bits.
                layoutParams?.gravity = Gravity.START + Gravity.TOP
                layoutParams?.topMargin = 0
            }
            3 -> {
                currentPhotographNumber = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_three_camera_image_1) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_three_camera_image_2) as ImageView).imageResource = 0
                layoutParams?.gravity = Gravity.START
                layoutParams?.topMargin = 0
            }
            4 -> {
                currentPhotographNumber = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_four_camera_image_1) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_four_camera_image_2) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_four_camera_image_3) as ImageView).imageResource = 0
                layoutParams?.gravity = Gravity.TOP
                layoutParams?.topMargin = 0
            }
            5 -> {
                currentPhotographNumber = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_five_camera_image_1) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_five_camera_image_2) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_five_camera_image_3) as ImageView).imageResource = 0
                layoutParams?.gravity = Gravity.TOP
                layoutParams?.topMargin = 0
                // Type 5 ends its sequence at half width, so the full-width first-cell size is
                // restored and reassigned here.
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height / 2
                findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams
            }
            6 -> {
                currentPhotographNumber = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_1) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_2) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_3) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_4) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_5) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_6) as ImageView).imageResource = 0
                layoutParams?.gravity = Gravity.START + Gravity.TOP
                layoutParams?.topMargin = 0
            }
        }
    }

    /**
     * 初始化显示相机的内部视图
     */
    internal fun initHomeCameraView() {
        // Waits 200 ms on the main thread, then restores the shooting controls and the live
        // preview and hides the result panel. The watermark controls come back only for type 0,
        // because grid mode keeps them hidden.
        CoroutineScope(Dispatchers.Main).launch {
            delay(200)
            findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.VISIBLE
            findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.camera_home_camera_left_all).visibility = View.VISIBLE
            findViewById<PreviewView>(R.id.camera_home_camera_previewView).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.camera_home_camera_complete_all).visibility = View.GONE
            findViewById<ImageView>(R.id.camera_home_camera_image_take_picture).visibility = View.VISIBLE
            if (photographType == 0) {
                findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.VISIBLE
            }
        }
    }

    /**
     * 连拍模式下恢复拍照界面
     */
    fun initContinuousModelView() {
        // Restores the live shooting screen after a burst or cancel, hiding the countdown, result
        // panel and cancel button. Above one shot per press, the burst tip is shown and the
        // watermark controls keep their current visibility. At one shot the tip hides and the
        // watermark controls return.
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

    /**
     * currentViewState chooses the cleanup: 1 after a single shot, 3 after a grid shot, and 2
     * stops the countdown and its job. Every branch ends in finish(), so back always closes the
     * activity. For state 2 the delayed restore still runs on the main thread about 500 ms later.
     */
    override fun onBackPressed() {
        when (currentViewState) {
            1 -> {
                cleanImageCache()
                initHomeCameraView()
                currentViewState = 0
                finish()
            }
            2 -> {
                mTimer.stop()
                job?.cancel()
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

    /**
     * Width from getMetrics on the default display, the application area rather than the real
     * metrics startCamera reads. initView derives cameraSize from it.
     */
    val screenWidth: Int get() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

    /**
     * 屏幕高度减去顶部栏的底边位置
     */
    val screenHeight: Int get() {
        // measure(0, 0) does not assign bottom; bottom comes from the last layout pass. Before the
        // first layout it is 0, and the full display height is returned.
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        findViewById<RelativeLayout>(R.id.camera_home_camera_top_all).measure(0, 0)
        return metrics.heightPixels - findViewById<RelativeLayout>(R.id.camera_home_camera_top_all).bottom
    }

    /**
     * Records the position in pos and sets isOnclick, then asks for the camera permission.
     * startCamera runs only from the grant callback. The three-argument checkPermission here is
     * the imported extension, not the private location check above.
     */
    fun checkAndRequestPermission(position: Int, isShowVideo: Boolean) {
        isOnclick = true
        pos = position
        checkPermission(permissionCamera, PermissionCode.CODE_CAMERA) {
            startCamera()
        }
    }

    override fun initData() {

    }


    /**
     * cameraExecutor is lateinit, so it must be assigned before the activity is destroyed.
     */
    override fun onDestroy() {
        // shutdown lets save callbacks already queued on the executor finish but refuses new
        // tasks. Unregistering the listener stops rotation updates to a destroyed activity.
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

        // Writes only when DCIM/dir already exists as a directory or mkdirs creates it; otherwise
        // nothing is saved and nothing is reported. createTempFile adds a unique part between IMG_
        // and .png, so repeated saves never overwrite each other.
        if (file.exists() && file.isDirectory || file.mkdirs()) {
            try {
                // 创建新的文件
                val targetFile = File.createTempFile("IMG_", ".png", file)
                // 将位图存入文件中
                val fileOutputStream = FileOutputStream(targetFile)
                // The quality argument has no effect for PNG, which is lossless.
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
        // Inserts a MediaStore row under DCIM/dir with a timestamped name and JPEG type, then
        // streams the compressed bitmap into it. RELATIVE_PATH is an API 29 column.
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
        // Chooses the external images collection while shared storage is mounted, and the internal
        // one otherwise.
        val insertUri = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else MediaStore.Images.Media.INTERNAL_CONTENT_URI
        // A null insert result returns with nothing written.
        val uri = resolver.insert(insertUri, values) ?: return
        var os: OutputStream? = null
        // 3.1 输出流
        try {
            os = resolver.openOutputStream(uri)
            // Quality 100 is the highest JPEG setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, os)
            os?.flush()
            os?.close()
        } catch (e: IOException
        ) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        // startCamera rebuilds and rebinds all three use cases that onPause unbound.
        super.onResume()
        // The camera is restarted on resume only when isPaused is set.
        if (isPaused) {
            startCamera()
        }
    }

    protected fun requestPermission(vararg permissions: String?) {

    }

}
