/*
 * Asks the launcher to pin the widget and draws its RAM and storage bars. showAppWidget stores the
 * AppWidgetManager in a file-level field and registers createWgReceiver for ACTION_CREATE_WG_ONE.
 * It hands the launcher a broadcast PendingIntent carrying that same action, which is sent back
 * when pinning succeeds. updateAppWidget reads the persisted "isCreateWg" flag before drawing
 * anything. The flag is set by WidgetOneProvider.onEnabled, so the widget stays blank until the
 * provider has been enabled.
 */
package com.galrilor.camera.jiaoshe.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.widget.RemoteViews
import com.androidx.utils.PlateMmkvUtils
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ext.getAvailableInternalMemorySize
import com.galrilor.camera.jiaoshe.ext.getSystemAvailableMemorySize
import com.galrilor.camera.jiaoshe.ext.getTotalInternalMemorySize
import com.galrilor.camera.jiaoshe.ext.getTotalRam
import com.galrilor.camera.jiaoshe.util.ArithUtil
import com.galrilor.camera.jiaoshe.util.NumberUtil
import kotlin.math.roundToInt

internal const val ACTION_CREATE_WG_ONE = "creat_wg_one"
private var appWidgetManager: AppWidgetManager? = null
var createWgReceiver: AppWgBroadcastReceiver? = null

/**
 * Returns what requestPinAppWidget reports, or false if any step throws an Exception.
 */
fun showAppWidget(context: Context): Boolean {
    appWidgetManager = AppWidgetManager.getInstance(context)
    return try {
        val myProvider = ComponentName(context, WidgetOneProvider::class.java)
        val intentFilter = IntentFilter().also {
            it.addAction(ACTION_CREATE_WG_ONE)
        }
        createWgReceiver = AppWgBroadcastReceiver()
        // From API 33 a dynamically registered receiver must state whether it is exported. Here it
        // is registered as not exported.
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(createWgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        else context.registerReceiver(createWgReceiver, intentFilter)
        val callbackIntent = Intent().also {
            it.action = ACTION_CREATE_WG_ONE
        }
        // The action on this intent matches the filter above, so the receiver gets the success
        // broadcast. FLAG_IMMUTABLE stops the launcher from changing the intent.
        val successCallback = PendingIntent.getBroadcast(context, 0, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        appWidgetManager!!.requestPinAppWidget(myProvider, null, successCallback)
    } catch (ex: Exception) {
        false
    }
}

fun updateAppWidget(context: Context) {
    if (PlateMmkvUtils.getBoolean("isCreateWg")) {
        val widget = ComponentName(context, WidgetOneProvider::class.java)
        val remoteViews = RemoteViews(context.packageName, R.layout.layout_widget_one)
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            context.packageManager.getLaunchIntentForPackage(context.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        remoteViews.setOnClickPendingIntent(R.id.ry_content, pendingIntent)
        // getTotalRam returns a text label such as "8GB". It is shown as it is, and the part
        // without "GB" is parsed to a number.
        val memoryAll = getTotalRam()
        val memoryAllGb = NumberUtil.getDoubleValue(memoryAll?.replace("GB", ""))
        val availMemory = getSystemAvailableMemorySize(context)
        // The available size is in bytes, so it is divided by 1024 three times to get GB.
        val availMemoryGb = availMemory / 1024.0 / 1024.0 / 1024.0
        // Gives the used share of RAM. ArithUtil.div is passed 2, so with 8 GB total and 2 GB free
        // the result is (8 − 2) / 8 = 0.75.
        val progressMem = ArithUtil.div(memoryAllGb - availMemoryGb, memoryAllGb, 2)
        remoteViews.setTextViewText(R.id.tv_clear, memoryAll)
        // The RAM bar is filled with the free share. In the 0.75 example it shows 100 − 75 = 25.
        remoteViews.setProgressBar(R.id.clear_progressbar, 100, ArithUtil.sub(100.0, progressMem * 100).roundToInt(), false)
        val internalAll = getTotalInternalMemorySize()
        val internalAllGb = NumberUtil.getDoubleValue(internalAll?.replace("GB", ""))
        val availInternal = getAvailableInternalMemorySize()
        val availInternalGb = availInternal / 1024.0 / 1024.0 / 1024.0
        // Gives the used share of storage. With 128 GB total and 32 GB free the result is 96 / 128
        // = 0.75.
        val progressInter = ArithUtil.div(internalAllGb - availInternalGb, internalAllGb, 2)
        remoteViews.setTextViewText(R.id.tv_speed, internalAll)
        // Unlike the RAM bar, the storage bar is filled with the used share, so the same example
        // shows 75.
        remoteViews.setProgressBar(R.id.speed_progressbar, 100, (progressInter * 100).roundToInt(), false)
        // By the provider's widget ids: the same on a phone, and what a host without a widget
        // service (Robolectric) applies too.
        AppWidgetManager.getInstance(context).run { updateAppWidget(getAppWidgetIds(widget), remoteViews) }
    }
}

/**
 * Adds 7·k for k from 0 to 35 as a Long, giving 7 × 630 = 4410.
 */
fun sumSevenMultiplesLong(): Long {
    var sum = 0L
    var k = 0
    while (k < 36) {
        sum += (k * 7).toLong()
        k++
    }
    return sum
}

/**
 * The comparison is strict, so 19 gives false and 20 gives true.
 */
fun isAboveThreshold(value: Int): Boolean {
    return value > 19
}

/**
 * Adds 6·k for k from 0 to 6, giving 6 × 21 = 126.
 */
fun sumSixMultiples(): Int {
    var sum = 0
    var k = 0
    while (k < 7) {
        sum += k * 6
        k++
    }
    return sum
}
