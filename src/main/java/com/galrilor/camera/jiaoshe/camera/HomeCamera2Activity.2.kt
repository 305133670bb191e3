package com.galrilor.camera.jiaoshe.camera

import android.Manifest
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.camera.view.PreviewView
import com.galrilor.camera.jiaoshe.camera.bean.MarkMode
import com.galrilor.camera.jiaoshe.camera.dialog.QTPopup
import com.galrilor.camera.jiaoshe.ext.PermissionCode
import com.galrilor.camera.jiaoshe.ext.checkPermisssion
import com.galrilor.camera.jiaoshe.ext.loadInter
import com.galrilor.camera.jiaoshe.ext.permissionExternal
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.view.roundview.RoundLinearLayout
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView
import com.tbruyelle.rxpermissions2.RxPermissions

import `in`.xiandan.countdowntimer.CountDownTimerSupport
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HomeCamera2Activity : BaseActivity() {

    private lateinit var cameraExecutor: ExecutorService
    var curMode: MarkMode? = null
    var isJigsawed = false
    private var isTake = false
    private var jigsawPopup: QTPopup? = null
    private var job: Job? = null
    private var layoutParams: FrameLayout.LayoutParams? = null
    var photographType = 0
    private var intentType = 0
    private var displayId = 0
    var photographTimes = 0
    lateinit var mTimer: CountDownTimerSupport
    var cameraSize: Size? = null
    var num = 0.0

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        override fun onDisplayChanged(displayId: Int) = Unit
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this,findViewById(R.id.camera_home_camera_ll_bg))
        StatusBarUtil.darkMode(this,true)
        isTake = intent.getBooleanExtra("isTake",false)
        intentType = intent.getIntExtra("type",1)
        // The cast to MarkMode? yields null when the extra is absent, but throws
        // ClassCastException if the extra holds another type.
        curMode = intent.getSerializableExtra("MarkMode") as MarkMode?
        cameraSize = Size(getScreenWidth(),(num * getScreenWidth()).toInt())
        // A single thread means tasks handed to this executor run one at a time, in submission
        // order.
        cameraExecutor = Executors.newSingleThreadExecutor()

        // With a null handler, callbacks arrive on this thread's looper. Every callback in the
        // listener is a no-op.
        getDisplayManager().registerDisplayListener(displayListener, null)
        // The display id is only available once the preview view is attached
        findViewById<PreviewView>(R.id.camera_home_camera_previewView).post {
            displayId = findViewById<PreviewView>(R.id.camera_home_camera_previewView).display.displayId
            // startCamera runs only after displayId is set, so camera setup can read it.
            startCamera()
        }
        initPopWindow()
        // The preview's parent must be a FrameLayout, or this cast throws.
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
        RxUtils.doubleClick(findViewById<AppCompatTextView>(R.id.camera_home_camera_jigsaw_return), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Leaving jigsaw mode also drops back to single shots (photographTimes 1) and
                // layout type 0. It then shows the continuous, watermark and location controls
                // again before rebuilding the camera view.
                isJigsawed = !isJigsawed
                photographTimes = 1
                val drawable = resources.getDrawable(R.mipmap.icon_home_camera_continuous, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                findViewById<TextView>(R.id.camera_home_camera_image_continuous).setCompoundDrawables(
                    null, drawable, null, null
                )
                findViewById<RoundLinearLayout>(R.id.camera_home_camera_tip_continuous).visibility = View.GONE
                findViewById<TextView>(R.id.camera_home_camera_tip_continuous_model).text = ""
                photographType = 0
                val drawable1 = resources.getDrawable(R.mipmap.icon_home_camera_jigsaw_uncheck_1, null)
                drawable1.setBounds(0, 0, drawable1.minimumWidth, drawable1.minimumHeight)
                findViewById<TextView>(R.id.camera_home_camera_image_jigsaw).setCompoundDrawables(
                    null,
                    drawable1,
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
                // Nothing happens while initPopWindow has not created the popup.
                if (jigsawPopup != null) {
                    jigsawPopup?.showPopupWindow(findViewById<TextView>(R.id.camera_home_camera_image_palaces))
                    // The current photographType is checked in the popup after it opens, so it
                    // matches the active layout.
                    jigsawPopup?.setDefaultCheck(photographType)
                }
            }
        })
        RxUtils.doubleClick2(findViewById(R.id.camera_home_camera_image_take_picture), 1000, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val rxPermissions = RxPermissions(this@HomeCamera2Activity)
                if (rxPermissions.isGranted(Manifest.permission.CAMERA)) {
                    // A single shot is taken at once. Any other count first passes a storage
                    // permission check, and only then runs storageAction.
                    if (photographTimes == 1) {
                        takePicture()
                    } else {
                        this@HomeCamera2Activity.checkPermisssion(
                            permissionExternal,
                            PermissionCode.CODE_STORAGE
                        ) {
                            storageAction()
                        }
                    }
                } else {
                    // Without camera permission, no picture is taken on this tap. The request is
                    // started instead.
                    checkAndRequestPermission1(0, isShowVideo = true)
                }
            }
        })

        RxUtils.doubleClick(findViewById(R.id.camera_home_camera_image_cancel), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // mTimer is lateinit and must be assigned before cancel is tapped, or this throws.
                mTimer.stop()
                if (job != null) { job?.cancel() }
                // The view reset is posted to the main dispatcher. Any exception from it is
                // swallowed so cancel never crashes the screen.
                CoroutineScope(Dispatchers.Main).launch {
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
        RxUtils.doubleClick(findViewById(R.id.camera_home_camera_tip_close), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Closing the tip returns to single shots but, unlike the jigsaw return, leaves
                // photographType and the jigsaw state as they are.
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
        RxUtils.doubleClick(findViewById(R.id.camera_home_camera_image_return), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The cached images are cleared before the home camera view is rebuilt.
                cleanImageCache()
                initHomeCameraView()
            }
        })
        RxUtils.doubleClick(findViewById(R.id.camera_home_camera_image_upload), object : RxUtils.OnEvent {
            override fun onEventClick() {
                this@HomeCamera2Activity.checkPermisssion(permissionExternal, 2) {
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

        // The mark is refreshed only when a MarkMode arrived with the intent.
        if (curMode != null) refreshMark()
    }

}
