package com.galrilor.camera.jiaoshe.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.galrilor.camera.jiaoshe.app.MyApplication
import com.galrilor.camera.jiaoshe.camera.bean.CityBean
import com.galrilor.camera.jiaoshe.camera.bean.MarkMode
import com.galrilor.camera.jiaoshe.camera.dialog.Mark2Dialog
import com.galrilor.camera.jiaoshe.camera.utils.WTLocationUtils
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.util.SizeUtils
import com.galrilor.camera.jiaoshe.util.ToastUtils
import `in`.xiandan.countdowntimer.CountDownTimerSupport
import `in`.xiandan.countdowntimer.OnCountDownTimerListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class HomeCamera2Activity : BaseActivity() {
    private var cameraProvider: ProcessCameraProvider? = null
    private var lensFacing: CameraSelector? = null

    // 底部弹框
    var sheetDialog: Mark2Dialog? = null

    var curMode: MarkMode? = null
    fun requestLocation() {
        findViewById<LinearLayout>(R.id.camera_ll_weizhi_nom).visibility = View.GONE
        findViewById<ProgressBar>(R.id.camera_pb_weizhi_progress).visibility = View.VISIBLE
        WTLocationUtils.getInstance().startLocation(object : WTLocationUtils.OnCityListener {
            override fun onCity(city: CityBean) {
                findViewById<LinearLayout>(R.id.camera_ll_weizhi_nom).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.camera_pb_weizhi_progress).visibility = View.GONE
                // State 1 is a successful fix. On success the area name is preferred, with the
                // district used when it is missing.
                if (city.state == 1) {
                    if (city.aoiName.isNullOrEmpty()) {
                        MmkvUtil.set("location_city_aoiname", city.city + "·" + city.district)
                    } else {
                        MmkvUtil.set("location_city_aoiname", city.city + "·" + city.aoiName)
                    }
                    MmkvUtil.set("location_city_latitude", city.latitude.toString())
                    MmkvUtil.set("location_city_longitude", city.longitude.toString())
                    // The mark is re-inflated so it picks up the newly stored address.
                    refreshMark()
                    sheetDialog?.notifyData()
                } else {
                    // Failure hints are checked in order: the network first, then the GPS switch.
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

    private fun isGps(): Boolean {
        val locationManager =
            getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        return gps
    }


    /**
     * 判断是否有网络连接
     *
     * @return 是否有网络
     */
    fun isInternetAvailable(): Boolean {
        val activity = MyApplication.CONTEXT
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val version = Build.VERSION.SDK_INT
        // API 23 introduced activeNetwork; older releases use the deprecated activeNetworkInfo.
        if (version >= 23) {
            val activeNetwork = cm?.activeNetwork
            val nc = cm?.getNetworkCapabilities(activeNetwork)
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
            if (cm == null) {
                return false
            }
            val info =
                cm.activeNetworkInfo
            if (info != null) {
                when (info.type) {
                    ConnectivityManager.TYPE_WIFI -> return true
                    ConnectivityManager.TYPE_MOBILE -> return true
                }
            }
        }
        return false
    }

    private fun checkPermission(): Boolean {
        return hasPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
        )
    }

    // true when the permission is denied
    private fun hasPermission(permission: String): Boolean {
        // Returns true for a denied permission, so callers must negate it to mean "granted".
        return ContextCompat.checkSelfPermission(
            this,
            permission
        ) == PackageManager.PERMISSION_DENIED
    }

    /**
     * True only when every listed permission is granted; the first denied one returns false. An
     * empty list gives true.
     */
    protected fun hasPermissions(vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (hasPermission(permission)) {
                return false
            }
        }
        return true
    }


    /**
     * 刷新标记
     */
    fun refreshMark() {
        if (curMode == null) return
        findViewById<FrameLayout>(R.id.camera_home_camera_mark).removeAllViews()
        val screenWidth: Int =
            findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams.width
        val screenHeight: Int =
            findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams.height
        var params =
            findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams as FrameLayout.LayoutParams
        findViewById<FrameLayout>(R.id.camera_home_camera_mark).layoutParams =
            params
        val it = getMarkView()
        // Measuring with unspecified specs gives the mark's natural size, which the clamp below
        // needs before the view is laid out.
        it.measure(0, 0)
        val pad = SizeUtils.dp2px(20F)
        val params2 = when (curMode!!.type) {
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

        // A top of -1 means no saved position. Both that and a top that would push the mark past
        // the bottom snap it to the bottom edge. Example: height 1000 and mark height 200 give top
        // 800.
        val top = if ((curMode?.top ?: -1) == -1 || (curMode?.top ?: -1) > (screenHeight - (it.measuredHeight))) {
            (screenHeight - (it.measuredHeight)).toInt()
        } else {
            curMode?.top ?: -1
        }

        // Types 9 and 13 span the full width, so they start at 0; others get a 20dp inset.
        val left = if ((curMode?.left ?: -1) == -1) {
            when (curMode!!.type) {
                9, 13 -> 0
                else -> pad
            }
        } else {
            curMode?.left ?: -1
        }
        params2.topMargin = top
        params2.leftMargin = left
        // Writing the resolved margins back keeps the same position on the next refresh.
        curMode?.left = left
        curMode?.top = top
        it.layoutParams = FrameLayout.LayoutParams(params2)


        // Drag the mark inside the preview area and remember its position
        it.setOnTouchListener(object : View.OnTouchListener {
            private var lastX = 0f
            private var lastY = 0f

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Raw screen coordinates are used because the view's own coordinates shift
                        // as it moves.
                        lastX = event.rawX
                        lastY = event.rawY
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val lp = v.layoutParams as ViewGroup.MarginLayoutParams
                        // The floor of 0 keeps coerceIn's range valid when the mark is larger than
                        // the preview; coerceIn throws if max is below min. Example: width 1080
                        // and mark width 400 allow left 0..680.
                        val maxLeft = (screenWidth - v.width).coerceAtLeast(0)
                        val maxTop = (screenHeight - v.height).coerceAtLeast(0)
                        lp.leftMargin = (lp.leftMargin + (event.rawX - lastX).toInt()).coerceIn(0, maxLeft)
                        lp.topMargin = (lp.topMargin + (event.rawY - lastY).toInt()).coerceIn(0, maxTop)
                        v.layoutParams = lp
                        curMode?.left = lp.leftMargin
                        curMode?.top = lp.topMargin
                        lastX = event.rawX
                        lastY = event.rawY
                    }
                }
                // Consuming ACTION_DOWN is what makes ACTION_MOVE events arrive.
                return true
            }
        })

        findViewById<FrameLayout>(R.id.camera_home_camera_mark).addView(it)
    }

    /**
     * 获取水印view
     */
    private fun getMarkView(): View {
        val adr = MmkvUtil.getString("location_city_aoiname")
        // Unknown or null types fall back to layout 1.
        val mark_mode_ResId = when (curMode?.type ?: 0) {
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
        val view_inflate = LayoutInflater.from(this).inflate(mark_mode_ResId, null)
        when (mark_mode_ResId) {
            // Only these layouts show a location text; the others are left as inflated.
            R.layout.qt_mark_mode2_1, R.layout.qt_mark_mode2_3, R.layout.qt_mark_mode2_7,
            R.layout.qt_mark_mode2_8, R.layout.qt_mark_mode2_13 -> {
                val camera_tv_location =
                    view_inflate.findViewById<TextView>(R.id.camera_tv_location)
                if (adr.isNullOrEmpty()) {
                    camera_tv_location.text = "我在这里"
                } else {
                    camera_tv_location.text = adr
                }
            }
        }
        return view_inflate
    }

    private var job: Job? = null
    lateinit var mTimer: CountDownTimerSupport
    fun initCountDownTimerListener() {
        mTimer.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.camera_home_camera_chronometer).visibility = View.VISIBLE
                // Integer division truncates, so 2999 ms shows 2.
                findViewById<TextView>(R.id.camera_home_camera_chronometer).text = (millisUntilFinished/1000).toString()
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.camera_home_camera_chronometer).visibility = View.GONE
                // The coroutine handle is kept in job; countDownFinished runs on the main thread.
                job = CoroutineScope(Dispatchers.Main).launch {
                    countDownFinished(this@HomeCamera2Activity)
                }
            }

            override fun onCancel() {
            }
        })
    }
    private var isPauese = false


    override fun onPause() {
        super.onPause()
        // Unbinding releases the camera while paused; the flag is only set if a provider was ever
        // obtained.
        if (cameraProvider != null) {
            isPauese = true
            cameraProvider?.unbindAll()
        }
    }


    fun toggleCamera() {
        // A null selector falls to the else branch, so the first toggle picks the back camera.
        lensFacing = if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        startCamera()
    }


    private fun aspectRatio(width: Int, height: Int): Int {
        val RATIO_4_3_VALUE = 4.0 / 3.0
        val RATIO_16_9_VALUE = 16.0 / 9.0
        // Dividing the longer side by the shorter makes the result the same for portrait and
        // landscape. Example: 1920x1080 gives 1.78, so 16:9; 1440x1080 gives 1.33, so 4:3. Ties go
        // to 4:3. A zero side gives infinity, or NaN if both are zero, and either way 16:9.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(
                previewRatio - RATIO_16_9_VALUE,
            )
        ) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }
}
