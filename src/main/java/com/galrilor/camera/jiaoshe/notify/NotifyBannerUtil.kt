/*
 * Posts a heads-up banner with a custom layout and removes it five seconds later through a
 * main-thread Handler. showNotify stores the NotificationManager in a field that removeNotify
 * relies on, so removeNotify does nothing until showNotify has run once. All banners share one id,
 * so a new banner replaces the one on screen.
 */
package com.galrilor.camera.jiaoshe.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.galrilor.camera.jiaoshe.app.MyApplication
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.util.ResUtil

/**
 * 横幅通知
 */
object NotifyBannerUtil {
    private var notificationManager : NotificationManager? = null
    private const val NOTIFICATION_ID = 88888

    /**
     * This channel is separate from the foreground service's channel. It is created with
     * IMPORTANCE_HIGH, which lets posts show as banners on Android 8.0 and above.
     */
    private const val CHANNEL_ID = "hengfu"
    /**
     * Bound to the main looper, so the delayed removal runs on the main thread whatever thread
     * called showNotify.
     */
    private val handler:Handler = Handler(Looper.getMainLooper())

    fun showNotify(context: Context){
        notificationManager =
            context.getSystemService(NotificationManager::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                MyApplication.CONTEXT.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager?.createNotificationChannel(serviceChannel)
        }
        val rv = RemoteViews(MyApplication.CONTEXT.packageName, R.layout.layout_notification_banner)
        val notificationIntent =
            context.packageManager.getLaunchIntentForPackage(context.packageName)
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        rv.setOnClickPendingIntent(R.id.ry_content, pendingIntent)
        val builder =  NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(ResUtil.getImgResId(context,"icon_logo"))
            .setCustomContentView(rv)
            .setCustomBigContentView(rv)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOngoing(true)
        // setOngoing stops the user from swiping the banner away, so the timed cancel below is
        // what clears it.
        notificationManager?.notify(NOTIFICATION_ID, builder.build())

        // Every call replaces the pending removal, so each banner stays its full 5 seconds.
        handler.removeCallbacksAndMessages(null)
        // The removal fires 5000 ms after the most recent showNotify call.
        handler.postDelayed(Runnable {
            NotifyBannerUtil.removeNotify()
        },5000)
    }

    /**
     * Cancels by the shared id and does nothing while the manager field is still null.
     */
    fun removeNotify(){
        notificationManager?.cancel(NOTIFICATION_ID)
    }
}
