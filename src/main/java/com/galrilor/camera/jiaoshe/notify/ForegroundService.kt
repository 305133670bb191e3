/*
 * Keeps the app in the foreground with an ongoing custom notification that opens the app's launch
 * activity when tapped. onCreate puts the running service in a static field and onDestroy clears
 * it. Through that field, other code can reach the service with getInstance and call update to
 * post the notification again. Every startForeground call builds a new notification and, on
 * Android 8.0 and above, creates the channel again. onBind returns null, so the service can be
 * started but not bound.
 */
package com.galrilor.camera.jiaoshe.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.galrilor.camera.jiaoshe.app.MyApplication
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.util.ResUtil

class ForegroundService : Service() {
    /**
     * All calls use this one id, so each new notification replaces the shown one instead of adding
     * another.
     */
    private val NOTIFICATION_ID = 109090 // 选择一个唯一的ID
    private val CHANNEL_ID = "ForegroundServiceChannel"

    companion object{
        /**
         * Null before onCreate and after onDestroy, so callers must handle a missing service.
         */
        private var instance : ForegroundService? = null
        fun getInstance():ForegroundService?{
            return instance
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /**
     * Runs startForeground again with the same id, which redraws the notification from a freshly
     * inflated layout.
     */
    fun update(){
        startForeground(NOTIFICATION_ID, createNotification())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 创建并显示前台通知
        startForeground(NOTIFICATION_ID, createNotification())

        // Each start command posts the notification again, so repeated starts also refresh it.
        return START_STICKY // 返回START_STICKY意味着如果服务被系统杀死，系统会尝试重新创建它
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
        // 停止前台效果
        stopForeground(true)

    }

    private fun createNotification(): Notification {
        // 创建通知渠道（针对Android 8.0及以上版本）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                MyApplication.CONTEXT.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val manager = getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(serviceChannel)
        }

        val rv = RemoteViews(MyApplication.CONTEXT.packageName, R.layout.layout_notification)



        val notificationIntent =
            packageManager.getLaunchIntentForPackage(this.packageName)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds and
        // updates its intent instead of creating another.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // A tap on the ry_content view of the custom layout fires the launch intent.
        rv.setOnClickPendingIntent(R.id.ry_content, pendingIntent)

        // 创建要显示的通知
        val builder =  NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(ResUtil.getImgResId(MyApplication.CONTEXT,"icon_logo"))
            .setCustomContentView(rv)
            .setCustomBigContentView(rv)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOngoing(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        return builder.build()
    }
}
