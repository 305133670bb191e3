/*
 * Listens for the "clearactivity_action" broadcast and, while the foreground service runs, has it
 * post its notification again. register and unregister keep one receiver in a static field, so
 * repeated register calls add no second registration.
 */
package com.galrilor.camera.jiaoshe.notify

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.galrilor.camera.jiaoshe.app.MyApplication
import com.galrilor.camera.jiaoshe.ext.isServiceRunning

class NotifyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Putting the constant first makes a null intent or action simply not match.
        if("clearactivity_action".equals(intent?.action)) {
            if (isServiceRunning(
                    MyApplication.CONTEXT,
                    ForegroundService::class.java
                )
            ) {
                // The instance can still be null even when the service counts as running, and the
                // safe call then skips the update.
                ForegroundService.getInstance()?.update()
            }
        }
    }

    companion object{
        private var instance:NotifyReceiver? = null

        fun register(context: Context){
            if(instance == null){
                instance = NotifyReceiver()
                val clearFilter = IntentFilter("clearactivity_action")
                // From API 33 the receiver is registered as not exported, so other apps'
                // broadcasts are not delivered to it.
                if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(instance, clearFilter, Context.RECEIVER_NOT_EXPORTED)
                else context.registerReceiver(instance, clearFilter)
            }
        }

        fun unregister(context: Context){
            if(instance != null){
                context.unregisterReceiver(instance)
                instance = null
            }
        }
    }
}
