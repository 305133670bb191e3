/*
 * Shows the image named by the launch intent's "imageUri" extra in a WatermarkView, lets the user
 * pick a watermark template from a bottom dialog and drag it over the image, then saves the merged
 * picture to the gallery. The watermark button opens the dialog through openSheetDialog, and while
 * no template is chosen it also starts a location lookup. Choosing a template stores it in
 * curMode, and refreshMark rebuilds the camera_canvas_mark overlay, sized to the cropped bitmap,
 * with a single mark view whose margins are kept in curMode.left and curMode.top. saveImage draws
 * cropBitmap and the overlay into one bitmap and writes it with a file path before Android Q or
 * through MediaStore from Q on. requestLocation caches place data in MmkvUtil, and getMarkView
 * reads it to fill the location text.
 */
package com.galrilor.camera.jiaoshe.camera

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.galrilor.camera.jiaoshe.app.MyApplication
import com.galrilor.camera.jiaoshe.camera.bean.CityBean
import com.galrilor.camera.jiaoshe.camera.bean.MarkMode
import com.galrilor.camera.jiaoshe.camera.dialog.Mark2Dialog
import com.galrilor.camera.jiaoshe.camera.utils.MediaScannerConnectionUtils
import com.galrilor.camera.jiaoshe.camera.utils.WTLocationUtils
import com.galrilor.camera.jiaoshe.camera.widget.WatermarkView
import com.galrilor.camera.jiaoshe.ext.checkPermission
import com.galrilor.camera.jiaoshe.ext.loadInter
import com.galrilor.camera.jiaoshe.ext.permissionLocationAll
import com.galrilor.camera.jiaoshe.ext.PermissionCode
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.SizeUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.util.ToastUtils
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class WatermarkActivity : BaseActivity(){
    /**
     * Created lazily on the first open and then reused, so its select and remove listener is
     * registered only once.
     */
    private var sheetDialog: Mark2Dialog?=null

    override fun setLayoutId(): Int = R.layout.activity_watermark
    /**
     * Set from the "imageUri" extra in initView and handed as a string to
     * WatermarkView.setImgUris.
     */
    private var imageUri="";


    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this@WatermarkActivity,findViewById<RelativeLayout>(R.id.camera_rl_top))
        StatusBarUtil.darkMode(this)
        imageUri=intent.getStringExtra("imageUri").toString()
        findViewById<ImageView>(R.id.camera_iv_back).setOnClickListener { finish() }
        // post runs after the first layout, so measured sizes are real. Copying them into
        // layoutParams gives refreshMark concrete pixel values when it reads layoutParams.width
        // and height, instead of whatever the layout declared.
        findViewById<WatermarkView>(R.id.camera_image_view).post {
            findViewById<WatermarkView>(R.id.camera_image_view).setImgUris(imageUri)
            val width= findViewById<WatermarkView>(R.id.camera_image_view).getMeasuredWidth()
            val height= findViewById<WatermarkView>(R.id.camera_image_view).getMeasuredHeight()

            val layoutParams= findViewById<WatermarkView>(R.id.camera_image_view).getLayoutParams() as FrameLayout.LayoutParams
            layoutParams.width=width
            layoutParams.height=height

            findViewById<WatermarkView>(R.id.camera_image_view).setLayoutParams(layoutParams)
        }
        // Watermark button. The picker opens inside loadInter's callback. Location is requested
        // only while curMode is null, which means on the first open or after a template was
        // removed. If all location permissions are held, it goes straight to requestLocation;
        // otherwise it goes through the permission request.
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.camera_ll_watermark),object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadInter(this@WatermarkActivity){
                    openSheetDialog();
                    if(curMode==null){
                        if(checkPermission()){
                            requestLocation();
                        }else{
                            requestLocationPermission();
                        }
                    }

                }
            }
        } )

        RxUtils.doubleClick(findViewById<RoundTextView>(R.id.camera_iv_button_save),object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Saving needs a child in the overlay. Only refreshMark adds one, and onRemoveMode
                // clears it.
                if(findViewById<FrameLayout>(R.id.camera_canvas_mark).childCount>0){
                    saveImage();
                }else{
                    ToastUtils.showLong("您还未添加水印");
                }
            }
        } )

    }

    override fun initData() {}


    /**
     * Builds the final image from two layers of equal size. The bottom layer is cropBitmap copied
     * into a new ARGB_8888 bitmap. The top layer is the overlay FrameLayout rendered into a second
     * bitmap. Both are drawn at 0,0, so overlay coordinates map one to one onto bitmap pixels,
     * because refreshMark sized the overlay to the bitmap.
     */
    private fun saveImage() {
        try {
            val bitmap= findViewById<WatermarkView>(R.id.camera_image_view).cropBitmap
            // If cropBitmap is null, the width is 0 and createBitmap throws. The outer catch
            // turns that into a failure toast, so nothing is saved and the screen stays open.
            val bgBitmap = Bitmap.createBitmap(bitmap?.width ?: 0, findViewById<WatermarkView>(R.id.camera_image_view).cropBitmap?.height ?: 0, Bitmap.Config.ARGB_8888)
            val bgCanvas = Canvas(bgBitmap)
            bgCanvas.drawBitmap(findViewById<WatermarkView>(R.id.camera_image_view).cropBitmap, 0f, 0f, null)

            val bitmap2= findViewById<WatermarkView>(R.id.camera_image_view).cropBitmap
            val stickBitmap = Bitmap.createBitmap(bitmap2?.width ?: 0, findViewById<WatermarkView>(R.id.camera_image_view).cropBitmap?.height ?: 0, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(stickBitmap)
            // View.draw renders the overlay from its own origin, so the overlay's screen margins
            // are dropped. The mark's margins inside the overlay become its pixel position in the
            // saved image.
            findViewById<FrameLayout>(R.id.camera_canvas_mark)?.draw(canvas)
            bgCanvas.drawBitmap(stickBitmap, 0f, 0f, null)
            if (bgBitmap != null) {
                try {
                    val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
                    // The app label becomes the folder name under DCIM in both save paths.
                    val applicationLabel = packageManager.getApplicationLabel(applicationInfo) as String
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        saveBitmapBeforeAndroidQ(applicationLabel, bgBitmap)
                    } else {
                        saveBitmapAndroidQ(this@WatermarkActivity, applicationLabel, bgBitmap)
                    }
                    // bgBitmap is local to this method, so it is recycled once it has been
                    // written.
                    if (!bgBitmap.isRecycled()) {
                        bgBitmap.recycle()
                    }
                    System.gc()
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }

            }

            // Reached only when the save branch returns normally. An IOException thrown by either
            // save method lands in the outer catch, which shows the failure toast and keeps the
            // screen open.
            ToastUtils.showShort("已保存到相册")
            finish();
        } catch (e: Exception) {
            ToastUtils.showShort("保存失败")
        }

    }


    //保存Bitmap  (Android Q以前版本保存)
    private fun saveBitmapBeforeAndroidQ(dir: String, bitmap: Bitmap) {
        // The target folder is DCIM/<app label> in the public external storage.
        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + dir
        val parentFile = File(path)
        // Throws only when the folder does not exist as a directory and mkdirs also fails.
        if (!(parentFile.exists() && parentFile.isDirectory) && !parentFile.mkdirs()) {
            throw IOException("cannot create $path")
        }
        try {
            // createTempFile picks a unique IMG_<random>.png name in that folder. The file is kept
            // as the saved picture.
            val file = File.createTempFile("IMG_", ".png", parentFile)
            // use closes the stream even if compress fails. A false return from compress is turned
            // into an IOException.
            FileOutputStream(file).use { out ->
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw IOException("cannot write $file")
                out.flush()
            }
            // Lets the media scanner index the new file so it shows up in the gallery.
            MediaScannerConnectionUtils.refresh(applicationContext, file)
        } catch (e: IOException) {
            throw e
        }

    }

    //保存Bitmap  (Android Q版本保存)
    private fun saveBitmapAndroidQ(activity: Activity, dir: String, bitmap: Bitmap) {
        // The name comes from the current time in milliseconds. This path writes JPEG at quality
        // 100, while the older path writes PNG.
        val fileName = "IMG_" + System.currentTimeMillis() + ".jpg"
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // RELATIVE_PATH places the item under DCIM/<app label> through the MediaStore, without a
        // direct file path.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/$dir")
        val resolver = activity.contentResolver
        // The external images collection is used when shared storage is mounted; otherwise the
        // internal one is used.
        val uri: Uri = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Images.Media.INTERNAL_CONTENT_URI
        }
        // If insert returns null, the save fails: saveImage then shows a failure toast and stays open.
        val insertUri = resolver.insert(uri, values) ?: throw IOException("no media row for $fileName")
        try {
            val out = resolver.openOutputStream(insertUri)
            // The result of compress is kept and checked after the stream is flushed and closed. A
            // false return therefore still releases the stream before raising an IOException.
            val written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            if (out != null) {
                out.flush()
                out.close()
            }
            if (!written) throw IOException("cannot write $fileName")
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }

    }

    /**
     * The template currently on screen; null means none. Its left and top hold the mark's margins
     * in bitmap pixels, and -1 means it has not been placed yet.
     */
    var curMode: MarkMode? = null;

    /**
     * The dialog's two callbacks are the only places that set or clear curMode from the picker.
     */
    fun openSheetDialog() {
        if (sheetDialog == null) {
            sheetDialog = Mark2Dialog(this@WatermarkActivity, null);
            sheetDialog?.let {
                it.setOnSelectModeListener(object : Mark2Dialog.OnSelectModeListener {
                    override fun onSelectMode(mode: MarkMode) {
                        // Resetting to -1 makes a newly picked template start at the default spot,
                        // not where the previous one was dragged.
                        mode.left = -1;
                        mode.top = -1;
                        curMode = mode;
                        refreshMark();
                    }

                    // Clearing curMode also makes the next watermark-button click request location
                    // again.
                    override fun onRemoveMode() {
                        curMode = null;
                        findViewById<FrameLayout>(R.id.camera_canvas_mark).removeAllViews()
                    }
                })
            }
        }
         sheetDialog?.show();
    }

    /**
     * Rebuilds the overlay from scratch: it sizes and centres the layer, inflates the mark, clamps
     * its position and attaches a drag handler. requestLocation calls it too, so it must work with
     * a stored position.
     */
    private fun refreshMark() {
        // requestLocation can call this before any template is chosen. The early return leaves the
        // overlay empty in that case.
        if (curMode == null) return;
        findViewById<FrameLayout>(R.id.camera_canvas_mark).removeAllViews()
        val lp= findViewById<FrameLayout>(R.id.camera_canvas_mark).getLayoutParams() as FrameLayout.LayoutParams;
        val bitmap= findViewById<WatermarkView>(R.id.camera_image_view).cropBitmap
        lp.width= bitmap.width;
        lp.height= bitmap.height;

        /** 图片的画幅尺寸  */
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height

        /** 图片控件的高度  */
        val flHeight = findViewById<WatermarkView>(R.id.camera_image_view).layoutParams.height
        /** 图片控件的宽度  */
        val flWidth = findViewById<WatermarkView>(R.id.camera_image_view).layoutParams.width


        /** 水印层居中覆盖在图片上  */
        var left = flWidth / 2 - bitmapWidth / 2
        // Centring example: an image view of 1080x1500 with a 1080x810 bitmap gives left = 540 -
        // 540 = 0 and top = 750 - 405 = 345.
        var top = flHeight / 2 - bitmapHeight / 2
        lp.leftMargin = left
        lp.topMargin = top
        findViewById<FrameLayout>(R.id.camera_canvas_mark).setLayoutParams(lp);

        val markView = getMarkView();
        val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val params = ViewGroup.MarginLayoutParams(layoutParams)


        // Measuring with 0,0, which is UNSPECIFIED in both directions, gives the mark's natural
        // size. The clamping below and in the drag handler depends on it.
        markView.measure(0, 0)
        /* 贴图的顶部和左侧边距  */
        val markTop: Int = (curMode!!.top.takeIf { it!=-1 }?.let {
            if (it>bitmapHeight-markView.measuredHeight){
                bitmapHeight-markView.measuredHeight
            } else
                it
        }?:(bitmapHeight-markView.measuredHeight) )

        // The default left is 20 dp. A stored left is used as it is, without clamping.
        var markLeft = SizeUtils.dp2px(20f);
        if (curMode!!.left!=-1){
            markLeft=curMode!!.left
        }
        params.topMargin = markTop
        params.leftMargin = markLeft
        // Writes the resolved position back, so a later rebuild (for example after a location
        // update) puts the mark in the same spot.
        curMode!!.left =markLeft
        curMode!!.top =markTop


        // FrameLayout.LayoutParams built from MarginLayoutParams keeps both margins as offsets
        // from the overlay's top-left corner.
        markView.setLayoutParams(FrameLayout.LayoutParams(params))

        // Drag handler. startX and startY hold the last raw screen point and are reset on every
        // move, so dx and dy are per-event deltas. Example: down at x=300, then moves to 310 and
        // 325, gives dx 10 and then 15.
        markView.setOnTouchListener(object:View.OnTouchListener {
            var startX: Int=0
            var startY: Int=0
            override  fun onTouch(v:View,  event :MotionEvent ):Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN ->{
                    startX = event.rawX.toInt()
                    startY = event.rawY.toInt()
                }
                MotionEvent.ACTION_MOVE -> {

                    /**  偏移的坐标  */
                    val dx = event.rawX.toInt() - startX
                    val dy = event.rawY.toInt() - startY
                    startX = event.rawX.toInt()
                    startY = event.rawY.toInt()
                    /** 获取布局参数  */
                    val layoutParams1 = v.layoutParams

                    /** 获取marginlayout 的 布局参数  */
                    if (layoutParams1 is ViewGroup.MarginLayoutParams) {
                        val marginParams = layoutParams1
                        val topMargin = marginParams.topMargin
                        // Left is clamped to the range 0 to bitmapWidth minus the mark width. With
                        // a 1080 px bitmap and a 400 px mark, the largest left is 680.
                        var ml = marginParams.leftMargin + dx
                        val mt = topMargin + dy
                        /** 这里要处理 View 的移动边界，不能让他移动到外面去, 将范围约束在 imgview的水平移动  */
                        if (ml < 0) {
                            ml = 0
                        } else if (ml > bitmapWidth - v.measuredWidth) {
                            ml = bitmapWidth - v.measuredWidth
                        }
                        marginParams.leftMargin = ml
                        /** 这里要处理 View 的移动边界，不能让他移动到外面去, 将范围约束在 preview 的上下方向移动  */
                        if (mt < 0) {
                            /** 顶部移动到最上方  */
                            marginParams.topMargin = 0
                        } else if (mt > bitmapHeight - v.measuredHeight) {
                            /** 顶部移动到图片底部  */
                            marginParams.topMargin = bitmapHeight - v.measuredHeight
                        } else {
                            marginParams.topMargin = mt
                        }
                        // Saving the clamped margins in curMode keeps the dragged position when
                        // refreshMark rebuilds the view.
                        curMode!!.left =marginParams.leftMargin
                        curMode!!.top =marginParams.topMargin
                        // Reassigning the layout params makes the view lay out again at the new
                        // margins.
                        v.layoutParams = layoutParams1
                    }
                }
            }

            // Returning true consumes ACTION_DOWN, so the view keeps receiving the ACTION_MOVE
            // events that the drag needs.
            return true
        }})

        findViewById<FrameLayout>(R.id.camera_canvas_mark).addView(markView)
    }

    private fun getMarkView(): View {
        // 获取定位地址
        val location: String? = MmkvUtil.getString("location_city_aoiname");

        // Chooses the layout by curMode.type for 1 to 15, and any other type falls back to layout
        // 1. Types 1, 3, 7, 8, 13 and the fallback fill camera_tv_location with the place that
        // requestLocation cached, or with "我在这里" when nothing is cached. Views are inflated
        // without a parent, so refreshMark supplies their layout params.
        return when (curMode?.type) {
            1 -> {
                val view: View = LayoutInflater.from(this).inflate(R.layout.qt_mark_mode2_1, null)
                val tvLocation: TextView = view.findViewById<TextView>(R.id.camera_tv_location)
                if (TextUtils.isEmpty(location)) {
                    tvLocation.setText("我在这里")
                } else {
                    tvLocation.setText(location)
                }
                view
            }
            2 -> LayoutInflater.from(this).inflate(R.layout.qt_mark_mode2_2, null)
            3 -> {
                val view: View = LayoutInflater.from(this).inflate(R.layout.qt_mark_mode2_3, null)
                val tvLocation: TextView = view.findViewById<TextView>(R.id.camera_tv_location)
                if (TextUtils.isEmpty(location)) {
                    tvLocation.setText("我在这里")
                } else {
                    tvLocation.setText(location)
                }
                view
            }
            4 -> LayoutInflater.from(this).inflate(R.layout.qt_mark_mode2_4, null)
            5 -> LayoutInflater.from(this).inflate(R.layout.qt_mark_mode2_5, null)
            6 -> LayoutInflater.from(this).inflate(R.layout.qt_mark_mode2_6, null)
            7 -> {
                val view: View = LayoutInflater.from(this).inflate(R.layout.qt_mark_mode2_7, null)
                val tvLocation: TextView = view.findViewById<TextView>(R.id.camera_tv_location)
                if (TextUtils.isEmpty(location)) {
                    tvLocation.setText("我在这里")
                } else {
                    tvLocation.setText(location)
                }
                view
            }
            8 -> {
                val view: View = LayoutInflater.from(this).inflate(R.layout.qt_mark_mode2_8, null)
                val tvLocation: TextView = view.findViewById<TextView>(R.id.camera_tv_location)
                if (TextUtils.isEmpty(location)) {
                    tvLocation.setText("我在这里")
                } else {
                    tvLocation.setText(location)
                }
                view

            }
            9 -> LayoutInflater.from(this).inflate(R.layout.qt_mark_mode2_9, null)
            10 -> LayoutInflater.from(this).inflate(R.layout.qt_mark_mode2_10, null)
            11 -> LayoutInflater.from(this).inflate(R.layout.qt_mark_mode2_11, null)
            12 -> LayoutInflater.from(this).inflate(R.layout.qt_mark_mode2_12, null)
            13 -> {
                val view: View = LayoutInflater.from(this).inflate(R.layout.qt_mark_mode2_13, null)
                val tvLocation: TextView = view.findViewById<TextView>(R.id.camera_tv_location)
                if (TextUtils.isEmpty(location)) {
                    tvLocation.setText("我在这里")
                } else {
                    tvLocation.setText(location)
                }
                view
            }
            14 -> LayoutInflater.from(this).inflate(R.layout.qt_mark_mode2_14, null)
            15 -> LayoutInflater.from(this).inflate(R.layout.qt_mark_mode2_15, null)
            else -> {
                val view: View = LayoutInflater.from(this).inflate(R.layout.qt_mark_mode2_1, null)
                val tvLocation: TextView = view.findViewById<TextView>(R.id.camera_tv_location)
                if (TextUtils.isEmpty(location)) {
                    tvLocation.setText("我在这里")
                } else {
                    tvLocation.setText(location)
                }
                view
            }
        }

    }
    /**
     * Starts a lookup through WTLocationUtils and handles the result in onCity.
     */
    fun requestLocation() {
        WTLocationUtils.instance.startLocation(object : WTLocationUtils.OnCityListener {
            override fun onCity(city: CityBean) {
                // A state of 1 counts as success. The label is city·aoiName, or city·district when
                // aoiName is empty. Coordinates are stored as strings.
                if (city.state == 1) {
                    MmkvUtil.set("location_city", city.city)
                    MmkvUtil.set("location_province", city.province)
                    MmkvUtil.set("location_district", city.district)
                    if (TextUtils.isEmpty(city.aoiName)) {
                        MmkvUtil.set("location_city_aoiname", city.city + "·" + city.district)

                    } else {
                        MmkvUtil.set("location_city_aoiname", city.city + "·" + city.aoiName)

                    }
                    MmkvUtil.set("location_city_latitude", city.latitude.toString())
                    MmkvUtil.set("location_city_longitude", city.longitude.toString())

                    // Rebuilding shows the new place in the mark, at the position already held in
                    // curMode. The dialog, if it was created, is told to refresh as well.
                    refreshMark();
                    if (sheetDialog != null) {
                        sheetDialog!!.notifyData()
                    }
                } else {
                    // On failure the message is chosen in this order: no network asks for a
                    // connection, network without GPS asks to turn on location, and network with
                    // GPS reports a plain failure.
                    if (isInternetAvailable()) {
                        if (isGps()) {
                            ToastUtils.showLong("定位失败")

                        } else {
                            ToastUtils.showLong("请打开系统定位服务")
                        }
                    } else {
                        ToastUtils.showLong("请连接网络")
                    }

                }
            }

        })


    }
    fun requestLocationPermission() {
        // The block passed here calls requestLocation; PermissionCode.CODE_LOCATION_WATERMARK
        // identifies this request.
        checkPermission(permissionLocationAll, PermissionCode.CODE_LOCATION_WATERMARK) {

            requestLocation();
        }
    }
    private var isOpen = false

    /**
     * 跳转到设置界面
     */
    private fun toSetting() {
        // Opens the system details page for this app, addressed by a package: URI.
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    /**
     * 判断gps是否打开
     */
    private fun isGps(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // GPS定位是否开启
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (gps) {
            return true
        }
        return false
    }
    /**
     * Uses the application context. From API 23, it checks the active network's capabilities for
     * Wi-Fi, cellular or Ethernet. Below 23, it checks the active NetworkInfo type for Wi-Fi or
     * mobile. A null service, network info or capabilities gives false.
     */
    fun isInternetAvailable(): Boolean {
        val appContext: Context = MyApplication.CONTEXT;
        val systemService = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?;

        if (Build.VERSION.SDK_INT >= 23) {
            if(systemService ==null) return false;
            val network = systemService.getActiveNetwork();
            val networkCapabilities = systemService.getNetworkCapabilities(network);
            if (networkCapabilities != null) {
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            }
        } else {
            if(systemService ==null) return false;
            val activeNetworkInfo = systemService.activeNetworkInfo;
            if (activeNetworkInfo != null) {
                return activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI
                        || activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE;
            }
        }

        return false;
    }
    /**
     * All three must be granted for checkPermission to return true.
     */
    private val locationPermissions = arrayOf<String>(Manifest.permission.ACCESS_COARSE_LOCATION, // 模糊定位权限
            Manifest.permission.ACCESS_FINE_LOCATION, // 精确定位权限
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS // 访问额外的位置提供者命令
    )

    fun checkPermission(): Boolean {
        return hasPermissions(*locationPermissions)
    }


    // 权限未授予时返回 true
    private fun isDenied(permission: String) = (ContextCompat.checkSelfPermission(this,
            permission) == PackageManager.PERMISSION_DENIED)
    /**
     * Returns false at the first denied permission; with no arguments it returns true.
     */
    protected fun hasPermissions(vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (isDenied(permission)) {
                return false
            }
        }
        return true
    }
}
