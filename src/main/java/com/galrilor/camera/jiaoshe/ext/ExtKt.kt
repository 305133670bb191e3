/*
 * Top-level helpers used across the app: resource and toast shortcuts, throttled click listeners,
 * runtime-permission flows, ad entry points, storage and RAM queries, bitmap rotation, saving and
 * watermarking, installed-app listing, and small number and string checks. Click throttling keeps
 * its state in two View tags, so withTrigger, clickWithTrigger and clickEnable work through the
 * same view. The ad helpers share main-looper Handlers whose delayed posts act as 10-second
 * timeouts, and the ad callbacks cancel those posts. LoadGGVideoListener also uses newHandlerFull.
 * On Android R and later, checkPermission sends storage requests to the all-files settings screen
 * with a request code, and checkManagePermissionOnActivityResult re-checks that same all-files
 * state.
 */
package com.galrilor.camera.jiaoshe.ext

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.provider.Settings
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.annotation.AttrRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.launcher.ARouter
import com.androidx.utils.PlateMmkvUtils
import com.jakewharton.rxbinding.view.RxView
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.galrilor.camera.jiaoshe.app.MyApplication
import com.galrilor.camera.jiaoshe.bean.AppBean
import com.galrilor.camera.jiaoshe.dialog.PermissionsTipDialog
import com.galrilor.camera.jiaoshe.dialog.StorePermissionDialog
import com.galrilor.camera.jiaoshe.dialog.TopPermissionDialog
import com.galrilor.camera.jiaoshe.notify.NotifyBannerUtil
import com.galrilor.camera.jiaoshe.util.ChannelUtil
import com.galrilor.camera.jiaoshe.util.ColorUtil
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.util.SizeUtils
import com.galrilor.camera.jiaoshe.util.ToastUtils
import com.galrilor.camera.jiaoshe.widget.showAppWidget
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.AnalyticsConfig

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.util.Collections
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import org.jetbrains.anko.runOnUiThread

/**
 * Permission groups handed to checkPermission and isAllGranted; permissionExternal is the set
 * isGetStoragePermission requires below Android R.
 */
val permissionExternal = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)
val permissionLocationAll = arrayOf(
    Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
)
val permissionCamera = arrayOf(Manifest.permission.CAMERA)
val permissionLocation = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
val permissionAudio = arrayOf(Manifest.permission.RECORD_AUDIO)
val permissionContacts = arrayOf(
    Manifest.permission.WRITE_CONTACTS,
    Manifest.permission.READ_CONTACTS
)
// 申请存储权限
val manageExternalStorageRequestCode = 1111

/**
 * Reads the UMENG_CHANNEL meta-data value. A null metaData bundle gives an empty string, and any
 * exception falls back to AnalyticsConfig.getChannel.
 */
fun Context.getChannel(): String {
    val channelName: String? = try {
        val appInfo =
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        if (appInfo.metaData != null) {
            // An absent key yields the text "null" here, because Kotlin's toString on a null value
            // returns that text.
            appInfo.metaData["UMENG_CHANNEL"].toString()
        } else {
            ""
        }
    } catch (e: Exception) {
        e.printStackTrace()
        AnalyticsConfig.getChannel(this)
    }
    // The elvis only matters for the fallback path, whose result can be null.
    return channelName ?: ""
}

@Throws(PackageManager.NameNotFoundException::class)
fun Context.packageInfo(): PackageInfo {
    // Flags 0 requests no extra sections; as declared, this throws NameNotFoundException when the
    // package cannot be found.
    return this.packageManager.getPackageInfo(this.packageName, 0)
}


/**
 * 颜色
 */
fun Context.color(colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

/**
 * Each uniqueTag helper appends the current epoch milliseconds to a fixed prefix, so two calls
 * within the same millisecond return equal strings.
 */
inline fun uniqueTagOne(): String {
    return "bxcqsjif_" + System.currentTimeMillis()
}

inline fun uniqueTagTwo(): String {
    return "ikumobge_" + System.currentTimeMillis()
}

inline fun uniqueTagThree(): String {
    return "gnlehqq_" + System.currentTimeMillis()
}

inline fun uniqueTagFour(): String {
    return "yfmv_" + System.currentTimeMillis()
}

inline fun uniqueTagFive(): String {
    return "vbi_" + System.currentTimeMillis()
}

inline fun uniqueTagSix(): String {
    return "xseuybuw_" + System.currentTimeMillis()
}

inline fun View.color(colorRes: Int): Int = context.color(colorRes)

/**
 * 字符串
 */
@Suppress("Deprecation")
fun Context.text(textRes: Int): String = this.resources.getString(textRes)

inline fun View.text(textRes: Int): String = context.text(textRes)

/**
 * Resolves the theme attribute into this TypedValue in place, following references, and returns
 * its resourceId field; the receiver is overwritten on every call.
 */
inline fun TypedValue.resourceId(@AttrRes resId: Int, theme: Resources.Theme): Int {
    theme.resolveAttribute(resId, this, true)
    return resourceId
}

/**
 * 系统Toast
 */
fun Context.showShortToast(strMsg: String) {
    // Posts to the UI thread through anko's runOnUiThread but builds the toast from
    // MyApplication.CONTEXT, so the receiver only picks the thread and need not outlive the toast.
    runOnUiThread { Toast.makeText(MyApplication.CONTEXT, strMsg, Toast.LENGTH_SHORT).show() }
}

fun Context.showLongToast(strMsg: String) {
    runOnUiThread { Toast.makeText(MyApplication.CONTEXT, strMsg, Toast.LENGTH_LONG).show() }
}

/**
 * JvmName wrappers give Java callers a plain static form that takes the context as an argument.
 */
@JvmName("showShortToastOn") fun showShortToast(context: Context, strMsg: String) = context.showShortToast(strMsg)

@JvmName("showLongToastOn") fun showLongToast(context: Context, strMsg: String) = context.showLongToast(strMsg)

fun View.extClick(duration: Long = 2000, then: (() -> Unit)? = null) {
    // throttleFirst passes the first click of each window and drops the rest: with the 2000 ms
    // default, taps at 0, 500 and 2100 ms run then at 0 and 2100.
    RxView.clicks(this).throttleFirst(duration, TimeUnit.MILLISECONDS).subscribe {
        then?.invoke()
    }
}

fun ViewGroup.inflate(
    @LayoutRes layoutId: Int,
    attachToRoot: Boolean = true
): View {
    // A layoutId of -1 inflates nothing and hands back the group itself.
    if (layoutId == -1) return this
    // With attachToRoot true, LayoutInflater returns the root, this group, not the inflated child;
    // pass false to get the child view.
    return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
}


fun String?.htmlToSpanned(): CharSequence {
    // Null or empty input gives an empty string without reaching HtmlCompat.
    return if (this.isNullOrEmpty()) "" else {
        HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}


fun <T : View> T.withTrigger(delay: Long = 600): T {
    // Stored in a view tag that clickEnable reads, so the delay stays until another withTrigger or
    // clickWithTrigger call changes it.
    triggerDelay = delay
    return this
}

/**
 * The listener receives a plain View; the cast back to T holds because it is the same view the
 * listener was set on.
 */
fun <T : View> T.click(block: (T) -> Unit) = setOnClickListener { block(it as T) }

@JvmName("clickOn") fun <T : View> click(view: T, block: (T) -> Unit) = view.click(block)

fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    // Overwrites any delay set earlier with withTrigger, since this default applies on every call.
    triggerDelay = time
    setOnClickListener {
        if (clickEnable()) {
            block(it as T)
        }
    }
}

/**
 * Time of the previous click, kept in a view tag; the -601 default lies far before any real epoch
 * time, so the first click always passes.
 */
private var <T : View> T.triggerLastTime: Long
    get() = if (getTag(1123460103) != null) getTag(1123460103) as Long else -601
    set(value) {
        setTag(1123460103, value)
    }

/**
 * Throttle window in milliseconds, read from its own tag and defaulting to 600 when unset.
 */
private var <T : View> T.triggerDelay: Long
    get() = if (getTag(1123461123) != null) getTag(1123461123) as Long else 600
    set(value) {
        setTag(1123461123, value)
    }

/**
 * Every call records the current time, even when it rejects the click, so tapping faster than the
 * delay keeps blocking. Example with delay 600: last time 1000, a click at 1400 gives 400 < 600
 * and false, and the stored time becomes 1400; a click at 2000 gives 600 >= 600 and true.
 */
private fun <T : View> T.clickEnable(): Boolean {
    val currentTime = System.currentTimeMillis()
    val flag = currentTime - triggerLastTime >= triggerDelay
    triggerLastTime = currentTime
    return flag
}

fun Activity.setBrightness(brightness: Float) {
    val lp = this.window.attributes
    // Window brightness runs from 0 to 1, and a negative value follows the system setting.
    lp.screenBrightness = brightness
    // The attributes must be set back on the window for the change to take effect.
    this.window.attributes = lp
}

fun View.showSoftInput() {
    // Focus is requested first so the input method attaches to this view before it is shown.
    requestFocus()
    val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as
            InputMethodManager
    inputManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.hideSoftInput() {
    val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as
            InputMethodManager
    // Uses the view's window token, so the view must be attached to a window for the keyboard to
    // close.
    inputManager.hideSoftInputFromWindow(windowToken, 0)
}

fun isGranted(vararg permissions: String): Boolean {
    // all over an empty vararg returns true, so calling with no permissions reports granted.
    return permissions.all { isPermissionGranted(it) }
}

private fun isPermissionGranted(permission: String): Boolean {
    // Below Android M, permissions are granted at install time, so the check short-circuits to
    // true; otherwise the application context is asked.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            ContextCompat.checkSelfPermission(
                MyApplication.CONTEXT,
                permission
            ) == PackageManager.PERMISSION_GRANTED
}

fun FragmentActivity.checkPermission(
    permissions: Array<String>,
    type: Int = PermissionCode.CODE_CAMERA,
    code: Int = manageExternalStorageRequestCode,
    then: (() -> Unit)? = null
) {
    // On Android R and later, storage means all-files access rather than the runtime permissions
    // passed in, so permissions is ignored on this branch.
    if (type == PermissionCode.CODE_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                then?.invoke()
            } else {
                // then runs here only if access is already held. After the settings screen the
                // result arrives in the activity under code instead, and then is not called on
                // that path.
                val storePermissionDialog = StorePermissionDialog(this, type)
                storePermissionDialog.setOnSelectButtonListener(object :
                    StorePermissionDialog.OnSelectQuitListener {
                    override fun sure() {
                        try {
                            val intent =
                                Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                            // The package URI opens this app's own all-files page; if that intent
                            // throws, the general all-files list is started with the same request
                            // code.
                            intent.data = Uri.parse("package:" + this@checkPermission.packageName)
                            startActivityForResult(intent, code)
                        } catch (e: java.lang.Exception) {
                            val intent =
                                Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                            startActivityForResult(intent, code)
                        }
                    }
                })
                storePermissionDialog.show()
            }
        } else {
            then?.invoke()
        }
    } else {
        // Below R, or for other types, runtime permissions are checked first, and then runs at
        // once if all are held.
        if (isGranted(*permissions)) {
            then?.invoke()
        } else {
            val topPermissionDialog = TopPermissionDialog(this, type)
            // The top dialog stays visible while the system request is in progress and is
            // dismissed on either outcome.
            topPermissionDialog.show()
            // requestEachCombined emits one combined result that is granted only when every
            // requested permission was granted; any denial shows PermissionsTipDialog instead of
            // running then.
            RxPermissions(this).requestEachCombined(*permissions)
                .subscribe { permission ->
                    if (permission.granted) {
                        topPermissionDialog.dismiss()
                        then?.invoke()
                    } else {
                        topPermissionDialog.dismiss()
                        val permissionsTipDialog = PermissionsTipDialog(this, type)
                        permissionsTipDialog.show()
                    }
                }
        }
    }
}

fun checkContactPermission(context: Context): Boolean {
    // Either contact permission being granted is enough for true.
    return if (context.checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED ||
        context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
    ) {
        true
    } else {
        false
    }
}

fun checkCameraPermission(context: Context): Boolean {
    return if (context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    ) {
        true
    } else {
        false
    }
}

fun checkStoragePermission(context: Context): Boolean {
    // On R and later only all-files access counts; below R either the read or the write storage
    // permission is enough.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        if (!Environment.isExternalStorageManager()) {
            return false
        }
    } else {
        if ((context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                    context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        ) {
            return true
        } else {
            return false
        }
    }
    return true
}

fun Activity.loadInter(then: (() -> Unit)? = null) {
    // loadGGIn invokes then straight away, so the continuation runs synchronously.
    loadGGIn(then)
}

/**
 * JvmName overloads expose the ad entry points to Java with the activity as a parameter.
 */
@JvmName("loadInterOn") fun loadInter(activity: Activity, then: (() -> Unit)? = null) = activity.loadInter(then)

@JvmName("loadGGInOn") fun loadGGIn(activity: Activity, then: (() -> Unit)? = null) = activity.loadGGIn(then)

@JvmName("loadFullOn") fun loadFull(activity: Activity, then: (() -> Unit)? = null) = activity.loadFull(then)

private val newHandlerInter: Handler = Handler(Looper.getMainLooper())
fun Activity.loadGGIn(
    then: (() -> Unit)? = null
) {
    // Invokes then immediately on the calling thread; no ad is shown here.
    then?.invoke()
}

fun Activity.loadFull(then: (() -> Unit)? = null) {
    loadGGVideo(then)
}

/**
 * Main-looper handler whose pending posts LoadGGVideoListener uses as its 10-second fallback; it
 * is internal so that class in the same module can clear it.
 */
internal val newHandlerFull: Handler = Handler(Looper.getMainLooper())
fun Activity.loadGGVideo(
    then: (() -> Unit)? = null
) {
    then?.invoke()
}

fun Activity.loadReward(then: (() -> Unit)? = null) {
    loadGGRew(then)
}

private val newHandlerReward: Handler = Handler(Looper.getMainLooper())
fun Activity.loadGGRew(
    then: (() -> Unit)? = null
) {
    // Runs then immediately, so loadReward's continuation fires before it returns.
    then?.invoke()
}


/**
 * 激励或视频广告展示逻辑
 */
fun Activity.loadRewardOrFull(then: (() -> Unit)? = null) {
    // exeTaskEventResultBoolean(null, 5) selects the reward path; otherwise the full path runs.
    // Both end by calling then.
    if(BasisTaskImpl.exeTaskEventResultBoolean(null, 5)) {
        loadReward {
            then?.invoke()
        }
    } else {
        loadFull {
            then?.invoke()
        }
    }
}

/**
 * 激励或视频广告展示逻辑
 */
fun Activity.loadDefaultRewardOrFull(then: (() -> Unit)? = null) {
    // Same choice as loadRewardOrFull, but the reward branch goes through loadDefaultReward, which
    // can show a video before then runs.
    if(BasisTaskImpl.exeTaskEventResultBoolean(null, 5)) {
        loadDefaultReward {
            then?.invoke()
        }
    } else {
        loadFull {
            then?.invoke()
        }
    }
}

/**
 * Holds only the 10-second failure toast posted by loadDefaultReward;
 * removeCallbacksAndMessages(null) on it cancels that toast.
 */
private val newHandlerRender2: Handler = Handler(Looper.getMainLooper())

fun Activity.loadDefaultReward(then: (() -> Unit)? = null) {
    // Both switches must be on to try a video; otherwise then runs immediately.
    val taskOnOffWOnoff = BasisTaskImpl.isTotalWOnoff() && BasisTaskImpl.isInsideLOnoff()
    if(taskOnOffWOnoff) {
        val basisEntryByPID = BasisTaskImpl.getBasisEntryByPID(BasisTaskImpl.decryption(BasisTaskImpl.getFieldValue("BASIS_FOUR")))
        // Of the four runnables, the first, second and fourth cancel the pending failure toast,
        // and the third only shows a toast. Only the fourth runs then, so then is not run on the
        // other paths.
        LuckWorkImpl.loadV(this, basisEntryByPID,
            true,
            LuckWorkImpl.createResourceCallback(
                Runnable {
                    newHandlerRender2.removeCallbacksAndMessages(null)
                },
                Runnable {
                    newHandlerRender2.removeCallbacksAndMessages(null)
                },
                Runnable {
                    ToastUtils.showLong("看完激励视频才可解锁使用哦")
                },
                Runnable {
                    newHandlerRender2.removeCallbacksAndMessages(null)
                    then?.invoke()
                }
            )
        )
        // Posted after loadV returns. Unless a callback clears it within 10 seconds the failure
        // toast appears, and this timeout does not invoke then.
        newHandlerRender2.postDelayed({
            ToastUtils.showShort("加载失败，请重新再试")
        },10000)
    } else {
        // Clearing here drops any failure toast left from an earlier attempt before continuing.
        newHandlerRender2.removeCallbacksAndMessages(null)
        then?.invoke()
    }
}

fun Activity.loadGGNative(
    viewGroup: ViewGroup,
    type: Int = 0
) {
    // loadNative has an empty body, so nothing is added to viewGroup.
    loadNative(viewGroup, type)
}

fun Activity.loadNative(
    viewGroup: ViewGroup,
    type: Int = 0
) {}

fun showNotify(context: Context) {
    // Skipped when ChannelUtil.isBaidu reports true for this context.
    if (!ChannelUtil.isBaidu(context)) NotifyBannerUtil.showNotify(context)
}

fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Matches by fully qualified class name; on Android O and later, getRunningServices lists only
    // the caller's own services.
    for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
        if (serviceClass.name == service.service.className) {
            return true
        }
    }
    return false
}

fun createAppWidget(context: Context?) {
    // The gates run in this order: the widget is not yet created and pinning is supported, then
    // task event 5 returns true, then Android O or later.
    if (isCreateAppWidget(context)) {
        if(BasisTaskImpl.exeTaskEventResultBoolean(null, 5)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The time is recorded before the attempt, and any exception from showAppWidget is
                // swallowed, so wg_time is set even when no widget is shown, including for a null
                // context.
                PlateMmkvUtils.set("wg_time", System.currentTimeMillis())
                if (context != null) {
                    try {
                        showAppWidget(context)
                    } catch (e: Exception) {

                    }
                }
            }
        }
    }
}

fun isCreateAppWidget(context: Context?): Boolean {
    // A stored isCreateWg flag ends the check; this file only reads that key.
    if (PlateMmkvUtils.getBoolean("isCreateWg", false)) {
        return false
    }
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        return false
    }
    // Pinning widgets needs AppWidgetManager support, which exists from Android O.
    return AppWidgetManager.getInstance(context).isRequestPinAppWidgetSupported
}

fun getAvailableInternalMemorySize(): Long {
    val path = Environment.getDataDirectory()
    val stat = StatFs(path.path)
    // Both factors are widened to Long before multiplying: 1,000,000 blocks of 4096 bytes make
    // 4,096,000,000 bytes, past the Int range.
    val blockSize = stat.blockSize.toLong()
    val availableBlocks = stat.availableBlocks.toLong()
    return availableBlocks * blockSize
}

fun getTotalInternalMemorySize(): String {
    val fs = StatFs(Environment.getDataDirectory().path)
    val totalMemorySize = fs.blockSizeLong * fs.blockCountLong
    // 格式化单位
    val k = 1024.0
    val m = k * k
    val g = m * k

    // Thresholds in binary gigabytes, paired index by index with the labels below.
    val targets = longArrayOf(
        (g * 2).toLong(), (g * 4).toLong(),
        (g * 8).toLong(), (g * 16).toLong(),
        (g * 32).toLong(), (g * 64).toLong(),
        (g * 128).toLong(), (g * 256).toLong(),
        (g * 512).toLong(), (g * 1024).toLong(),
        (g * 2048).toLong()
    )
    val values = arrayOf(
        "2GB", "4GB", "8GB", "16GB", "32GB",
        "64GB", "128GB", "256GB", "512GB", "1024GB", "2048GB"
    )
    var index = 0
    // Advances while the size exceeds the current threshold, picking the first label at or above
    // it. 100 GiB passes 2 through 64 and stops at 128, returning 128GB; exactly 64 GiB returns
    // 64GB; anything up to 2 GiB returns 2GB.
    while (index < targets.size && totalMemorySize > targets[index]) {
        if (index == 11) {
            index--
        }
        index++
    }
    return values[index]
}

inline fun getTotalRam(): String {
    val path = "/proc/meminfo"
    var totalRam: String? = null //单位为kb
    try {
        val fileReader = FileReader(path)
        val br = BufferedReader(fileReader, 4096)
        // Only the first line is read, which holds MemTotal.
        val firstLine: String = br.readLine()

        val arrayOfString =
            firstLine.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        totalRam = arrayOfString[1]  //output looks like `MemTotal:         7943920 kB`
        br.close()
    } catch (ex: Exception) {
        ex.printStackTrace()
    }

    return (if (totalRam != null) {
        // Kilobytes divided by 1024 twice give binary gigabytes, rounded up: 7943920 kB is about
        // 7.58 and becomes 8GB. A failed read leaves totalRam null and yields 0GB.
        Math.ceil((totalRam.toFloat() / 1024f / 1024f).toDouble()).toInt()
    } else {
        0
    }).toString() + "GB"
}

/**
 * 获取系统可用内存
 */
fun getSystemAvailableMemorySize(context: Context): Long {
    //获得MemoryInfo对象
    var memoryInfo = ActivityManager.MemoryInfo()
    //获得系统可用内存，保存在MemoryInfo对象上
    (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
    // availMem is in bytes.
    return memoryInfo.availMem
}

/**
 * 检测是否有存储权限
 */
fun isGetStoragePermission(context: Context): Boolean {
    // Below R every permission in permissionExternal must be granted, which is stricter than
    // checkStoragePermission, where either is enough; on R and later only all-files access counts.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        if (isAllGranted(permissionExternal, context)) {
            return true
        } else {
            return false
        }
    } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return if (Environment.isExternalStorageManager()) {
                true
            } else {
                return false
            }
        } else {
            return false
        }
    }
}

fun isAllGranted(permissions: Array<String>, context: Context): Boolean {
    // Returns false at the first denied permission; an empty array returns true.
    for (permission: String in permissions) {
        if (ContextCompat.checkSelfPermission(
                context,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
    }

    return true
}

// 区间随机数（包含min、max）
fun getRandom(min: Int, max: Int): Int {
    val random = Random()
    // nextInt(max - min + 1) yields 0 to max - min, so getRandom(3, 5) returns 3, 4 or 5. max must
    // not be below min, since nextInt rejects a bound that is not positive.
    return random.nextInt(max - min + 1) + min
}

fun checkManagePermissionOnActivityResult(then: (() -> Unit)? = null) {
    // Handles the return from the settings screen opened by checkPermission: below R, then always
    // runs; on R and later it runs only when all-files access was granted, and otherwise a toast
    // is shown.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        //If you have access to all files, you can perform the operation.
        if (Environment.isExternalStorageManager()) {
            then?.invoke()
        } else {
            ToastUtils.showLong("无法使用文件权限")
        }
    } else {
        then?.invoke()
    }
}

fun FragmentActivity.getAppList(getNumber: Int = Int.MAX_VALUE): MutableList<AppBean> {
    val list = mutableListOf<AppBean>()
    val pm = this.packageManager
    // 获得所有已安装应用
    val installedApplications =
        pm.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)
    for (info in installedApplications) {
        //判断是不是非系统应用
        if (info.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
            continue
        }
        //得到app名称
        val appname = info.loadLabel(pm).toString()
        // 获得包名
        val pkgName = info.packageName
        // 获得应用图标
        val drawable = info.loadIcon(pm)
        // The limit is checked before adding, so the loop stops on the iteration after the list
        // reaches getNumber; with getNumber 0 it stops at once and the fallback entries below are
        // returned.
        if (list.size == getNumber) break
        // This app's own package and one other are excluded, as are entries with no icon or an
        // empty label.
        if (pkgName != "com.galrilor.camera.jiaoshe" && pkgName != "com.cmic.mmnes" && !pkgName.equals("com.galrilor.camera.jiaoshe") && drawable != null && appname.isNotEmpty()) {
            list.add(AppBean(appname, pkgName, drawable, false))
        }
    }
    // When nothing qualifies, four built-in entries with empty package names are added, so the
    // result is never empty.
    if (list.size == 0) {
        list.add(AppBean("微信", "", this.resources.getDrawable(com.galrilor.camera.jiaoshe.base.R.mipmap.im_weixin, null), false))
        list.add(AppBean("抖音", "", this.resources.getDrawable(com.galrilor.camera.jiaoshe.base.R.mipmap.im_douyin, null), false))
        list.add(AppBean("支付宝", "", this.resources.getDrawable(com.galrilor.camera.jiaoshe.base.R.mipmap.im_zhifubao, null), false))
        list.add(AppBean("钉钉", "", this.resources.getDrawable(com.galrilor.camera.jiaoshe.base.R.mipmap.im_dingding, null), false))
    }
    // Shuffled in place, so the order differs between calls.
    Collections.shuffle(list)
    println("返回数据的个数" + list.size)
    return list
}

/**
 * Copies in 1 KB chunks and returns 0 on success or -1 on any exception; read returns -1 at end of
 * file, which ends the loop.
 */
inline fun copySdcardFile(fromFile: String?, toFile: String?): Int {
    var fromStream: FileInputStream? = null
    var toStream: FileOutputStream? = null
    try {
        fromStream = FileInputStream(fromFile)
        toStream = FileOutputStream(toFile)
        val buffer = ByteArray(1024)
        var count: Int
        while (fromStream.read(buffer).also { count = it } > 0) {
            toStream.write(buffer, 0, count)
        }
        //关闭输入、输出流
        fromStream.close()
        toStream.close()
        return 0
    } catch (ex: java.lang.Exception) {
        fromStream?.close()
        toStream?.close()
        return -1
    }
}

inline fun rotateImage(angle: Int, bitmap: Bitmap?): Bitmap {
    //旋转图片 动作
    val matrix = Matrix()
    // Positive angles rotate clockwise in screen coordinates.
    matrix.postRotate(angle.toFloat())
    // 创建新的图片
    val resizedBitmap: Bitmap =
        Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)
    // createBitmap can hand back the source itself, for example an immutable bitmap at angle 0, so
    // recycling is skipped when both are the same object.
    if (resizedBitmap != bitmap && !bitmap.isRecycled) {
        bitmap.recycle()
    }
    return resizedBitmap
}

inline fun saveBitmap(bm: Bitmap, f: File?): Boolean {
    var fOut: FileOutputStream? = null
    try {
        fOut = FileOutputStream(f)
        // JPEG at quality 100; the format keeps no alpha channel.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
        fOut.flush()
        fOut.close()
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
        return false
    } catch (e: IOException) {
        fOut?.close()
        return false
    }
    return true
}

// 创建Bitmap图片
inline fun drawTextToBitmap(
    context: Context,
    source: Bitmap,
    text: String
): Bitmap {
    //背景图片
    var bitmap = source
    // Paints the text over and over across a copy of source, tilted 30 degrees counterclockwise,
    // in light gray at 14 dp.
    val bitmap_width = bitmap.getWidth()
    val bitmap_height = bitmap.getHeight()
    val config: Bitmap.Config = bitmap.getConfig()
    var paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.setColor(ColorUtil.getColor("#BFBFBF"));
    paint.setTextSize(SizeUtils.dp2px(14f).toFloat()); // 文字大小
    paint.setAntiAlias(true);// 抗锯齿
    // A mutable copy is drawn on; the input is recycled below, so callers must not use source
    // afterwards.
    bitmap = bitmap.copy(config, true)
    val canvas = Canvas(bitmap)
    canvas.save()
    val degree = -30f
    //画布旋转,负的为逆时针
    canvas.rotate(degree)
    var textWidth = paint.measureText(text) //字体的宽度
    var index = 0 //用于计算文字放置
    // Rows start at a tenth of the height and advance by that step plus 80 px: a height of 1000
    // places rows at y = 100, 280, 460, 640, 820 and 1000.
    val step_dis = bitmap_height / 10

    //左右的间隔和实际字符宽度加起来为一组
    if (bitmap_height > bitmap_width) {
        var i = step_dis
        while (i <= bitmap_height) {
            // Every other row shifts right by one text width, and within a row the copies repeat
            // every two text widths from -width up to width, so each word is followed by a gap of
            // its own width.
            var j = -bitmap_width.toFloat() + textWidth * (index % 2)
            while (j < bitmap_width) //乘2是为了把左右空出去的一个字的空间考虑进来后，放下字符，
            {
                canvas.drawText(
                    text,
                    j,
                    i.toFloat(),
                    paint
                )

                j += textWidth * 2
            }
            index++
            i += (step_dis + 80)
        }
    } else {
        var i = step_dis
        // For landscape the rows run up to the width, but the step still comes from the height.
        while (i <= bitmap_width) {
            var j = -bitmap_width.toFloat() + textWidth * (index % 2)
            while (j < bitmap_width) //乘2是为了把左右空出去的一个字的空间考虑进来后，放下字符，
            {
                canvas.drawText(
                    text,
                    j,
                    i.toFloat(),
                    paint
                )

                j += textWidth * 2
            }
            index++
            i += (step_dis + 80)
        }
    }
    // The original is recycled after drawing; only the returned copy stays usable.
    source.recycle()
    canvas.restore()
    return bitmap;
}

inline fun isContainChinese(str: String?): Boolean {
    // True when any character falls in U+4E00 to U+9FA5; find searches anywhere in the string
    // rather than needing a full match.
    var p = Pattern.compile("[\u4E00-\u9FA5]");
    var m = p.matcher(str);
    if (m.find()) {
        return true;
    }
    return false;
}

inline fun readPictureDegree(path: String): Int {
    var degree = 0
    try {
        val exifInterface = ExifInterface(path)
        val orientation: Int =
            exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
        }
    } catch (e: IOException) {
        // An unreadable file also returns 0.
        e.printStackTrace()
    }
    return degree
}

fun rotateBitmap(bitmap: Bitmap?, degrees: Int): Bitmap? {
    // Null input returns null. Unlike rotateImage, the source is not recycled.
    if (bitmap != null) {
        val m = Matrix()
        m.postRotate(degrees.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
    }
    return bitmap
}

fun <T : Any> T.getAccountInfroBD(then: ((baiduAk: String, baiduSk: String) -> Unit)? = null) {
    // The receiver plays no part, so any object can call this. Credentials are cached in two
    // MmkvUtil keys, and if either is missing both are fetched again.
    if (MmkvUtil.getString("baiduAk").isNullOrEmpty() || MmkvUtil.getString("baiduSk").isNullOrEmpty()) {
        KeyInfro.getAcccount("YOUR_APP_ID", false, "YOUR_APP_SECRET", object : AccountCallBack {
            override fun baiduInfro(ak: String?, sk: String?) {
                // Both values are stored and passed on only when both are non-empty; otherwise the
                // callback never runs.
                if (!ak.isNullOrEmpty() && !sk.isNullOrEmpty()) {
                    MmkvUtil.set("baiduAk", ak)
                    MmkvUtil.set("baiduSk", sk)
                    then?.invoke(ak, sk)
                }
            }
        })
    } else {
        then?.invoke(
            MmkvUtil.getString("baiduAk"),
            MmkvUtil.getString("baiduSk")
        )
    }
}

inline fun isLogin(): Boolean {
    return MmkvUtil.getBoolean("is_login")
}

inline fun tokenStatusInvalid(code: Int, msg: String): Boolean {
    // Both code 501 and this exact message are required; the equality already implies isNotEmpty.
    return code == 501 && msg.isNotEmpty() && msg == "请先登录"
}

fun formatNumber(number: Double): String {
    // Negatives also take the first branch. Examples: 0.0005 gives 0.0005, 0.005 gives 0.005, and
    // 0.123 gives 0.12.
    return when {
        number < 0.001 -> {
            // 小于0.001：保留4位小数
            "%.4f".format(number)
        }
        number < 0.01 -> {
            // 大于等于0.001、小于0.01：保留3位小数
            "%.3f".format(number)
        }
        else -> {
            // 大于等于0.01：保留2位小数
            "%.2f".format(number)
        }
    }
}

fun isMobileNO(mobiles: String?): Boolean {
    return try {
        // Accepts 11 digits starting with 1 and a second digit from 3 to 9; a null input makes
        // matcher throw, which is caught and gives false.
        val p = Pattern.compile("^1[3-9]\\d{9}\$")
        val m = p.matcher(mobiles)
        m.matches()
    } catch (e: Exception) {
        false
    }
}

fun FragmentActivity.checkLogin(then: (() -> Unit)? = null): Boolean {
    // then runs unconditionally, and the result is always true.
    then?.invoke()
    return true
}

fun toLogin(context: FragmentActivity) {
}


fun FragmentActivity.loadApiWidget(resId: Int, path: String) {
    var fragment: Fragment =
        ARouter.getInstance().build(path).navigation() as Fragment
    val fragmentManager = this.supportFragmentManager

    val ft = fragmentManager.beginTransaction()
    ft.add(resId, fragment)
    // commitAllowingStateLoss lets the add happen after the activity state is saved, at the cost
    // of the transaction being lost if that state is restored.
    ft.commitAllowingStateLoss()
}

/**
 * Returns 4 * (0 + 1 + ... + 20) = 840.
 */
inline fun sumStep4Below21(): Long {
    var sum = 0L
    for (i in 0 until 21) {
        sum += i * 4
    }
    return sum
}

/**
 * Strict comparison: 23 returns false, 24 true.
 */
inline fun greaterThan23(value: Int): Boolean {
    return value > 23
}

/**
 * Empty inline function; calls expand to nothing.
 */
inline fun noOp1() {
}

inline fun greaterThan97(value: Int): Boolean {
    return value > 97
}

/**
 * Returns 3 * 1275 = 3825.
 */
inline fun sumStep3Below51(): Long {
    var sum = 0L
    for (i in 0 until 51) {
        sum += i * 3
    }
    return sum
}

/**
 * Only i = 0 and 1 run, so it returns 5.
 */
inline fun sumStep5Below2(): Long {
    var sum = 0L
    for (i in 0 until 2) {
        sum += i * 5
    }
    return sum
}

inline fun greaterThan49A(value: Int): Boolean {
    return value > 49
}

/**
 * Returns 0 + 1 + ... + 50 = 1275.
 */
inline fun sumStep1Below51(): Long {
    var sum = 0L
    for (i in 0 until 51) {
        sum += i * 1
    }
    return sum
}

inline fun greaterThan80(value: Int): Boolean {
    return value > 80
}

/**
 * Int sum: 2 * 946 = 1892.
 */
inline fun intSumStep2Below44(): Int {
    var sum = 0
    for (i in 0 until 44) {
        sum += i * 2
    }
    return sum
}

/**
 * Int sum: 2 * 4186 = 8372.
 */
inline fun intSumStep2Below92(): Int {
    var sum = 0
    for (i in 0 until 92) {
        sum += i * 2
    }
    return sum
}

/**
 * Returns 1485.
 */
inline fun sumStep1Below55(): Long {
    var sum = 0L
    for (i in 0 until 55) {
        sum += i * 1
    }
    return sum
}

/**
 * Returns 9 * 171 = 1539.
 */
inline fun sumStep9Below19(): Long {
    var sum = 0L
    for (i in 0 until 19) {
        sum += i * 9
    }
    return sum
}


fun getUnitValue(size: Float, base: Float): Int {
    // Divides by base while the value exceeds it, at most four times, and returns the integer
    // part; the number of divisions is not returned. 5,000,000 with base 1024 gives 4882.8, then
    // 4.77, and returns 4.
    var s = size
    var unit = 0
    while (s > base && unit < 4) {
        s /= base
        unit++
    }
    return s.toInt()
}

/**
 * Returns 6 * 3570 = 21420.
 */
inline fun sumStep6Below85(): Long {
    var sum = 0L
    for (i in 0 until 85) {
        sum += i * 6
    }
    return sum
}

inline fun greaterThan22(value: Int): Boolean {
    return value > 22
}

inline fun greaterThan6(value: Int): Boolean {
    return value > 6
}

/**
 * Int sum: 5 * 3321 = 16605.
 */
inline fun intSumStep5Below82(): Int {
    var sum = 0
    for (i in 0 until 82) {
        sum += i * 5
    }
    return sum
}

inline fun noOp2() {
}

/**
 * Returns 8 * 3570 = 28560.
 */
inline fun sumStep8Below85(): Long {
    var sum = 0L
    for (i in 0 until 85) {
        sum += i * 8
    }
    return sum
}

inline fun noOp3() {
}

/**
 * Returns 630.
 */
inline fun sumStep1Below36(): Long {
    var sum = 0L
    for (i in 0 until 36) {
        sum += i * 1
    }
    return sum
}

inline fun greaterThan43(value: Int): Boolean {
    return value > 43
}

inline fun greaterThan79(value: Int): Boolean {
    return value > 79
}

/**
 * Int sum of 0 to 22: 253.
 */
inline fun intSumStep1Below23(): Int {
    var sum = 0
    for (i in 0 until 23) {
        sum += i * 1
    }
    return sum
}

/**
 * Returns 5 * 136 = 680.
 */
inline fun sumStep5Below17(): Long {
    var sum = 0L
    for (i in 0 until 17) {
        sum += i * 5
    }
    return sum
}

/**
 * Returns 6 * 15 = 90.
 */
inline fun sumStep6Below6(): Long {
    var sum = 0L
    for (i in 0 until 6) {
        sum += i * 6
    }
    return sum
}

/**
 * Int sum: 4 * 3403 = 13612.
 */
inline fun intSumStep4Below83(): Int {
    var sum = 0
    for (i in 0 until 83) {
        sum += i * 4
    }
    return sum
}

/**
 * Int sum: 7 * 861 = 6027.
 */
inline fun intSumStep7Below42(): Int {
    var sum = 0
    for (i in 0 until 42) {
        sum += i * 7
    }
    return sum
}

/**
 * Returns 3 * 1653 = 4959.
 */
inline fun sumStep3Below58(): Long {
    var sum = 0L
    for (i in 0 until 58) {
        sum += i * 3
    }
    return sum
}

inline fun noOp4() {
}

inline fun greaterThan85(value: Int): Boolean {
    return value > 85
}

/**
 * Int sum: 3 * 4753 = 14259.
 */
inline fun intSumStep3Below98(): Int {
    var sum = 0
    for (i in 0 until 98) {
        sum += i * 3
    }
    return sum
}

inline fun greaterThan34(value: Int): Boolean {
    return value > 34
}

inline fun noOp5() {
}

inline fun noOp6() {
}

inline fun greaterThan19(value: Int): Boolean {
    return value > 19
}

/**
 * Same test as greaterThan49A.
 */
inline fun greaterThan49B(value: Int): Boolean {
    return value > 49
}

/**
 * Returns 210.
 */
inline fun sumStep1Below21(): Long {
    var sum = 0L
    for (i in 0 until 21) {
        sum += i * 1
    }
    return sum
}

inline fun greaterThan37(value: Int): Boolean {
    return value > 37
}

inline fun noOp7() {
}

/**
 * Int sum of 0 to 48: 1176.
 */
inline fun intSumStep1Below49(): Int {
    var sum = 0
    for (i in 0 until 49) {
        sum += i * 1
    }
    return sum
}

inline fun greaterThan86(value: Int): Boolean {
    return value > 86
}

inline fun greaterThan47(value: Int): Boolean {
    return value > 47
}

/**
 * Returns 6 * 2628 = 15768.
 */
inline fun sumStep6Below73(): Long {
    var sum = 0L
    for (i in 0 until 73) {
        sum += i * 6
    }
    return sum
}

/**
 * Int sum: 5 * 45 = 225.
 */
inline fun intSumStep5Below10(): Int {
    var sum = 0
    for (i in 0 until 10) {
        sum += i * 5
    }
    return sum
}

inline fun greaterThan11(value: Int): Boolean {
    return value > 11
}

/**
 * Returns 5 * 2346 = 11730.
 */
inline fun sumStep5Below69(): Long {
    var sum = 0L
    for (i in 0 until 69) {
        sum += i * 5
    }
    return sum
}

inline fun noOp8() {
}

inline fun noOp9() {
}

/**
 * Returns 8 * 2346 = 18768.
 */
inline fun sumStep8Below69(): Long {
    var sum = 0L
    for (i in 0 until 69) {
        sum += i * 8
    }
    return sum
}

inline fun noOp10() {
}
