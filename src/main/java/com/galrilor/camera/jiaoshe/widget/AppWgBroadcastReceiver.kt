package com.galrilor.camera.jiaoshe.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Told by the launcher once a pinned widget is placed: it fills the new widget.
 */
class AppWgBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ACTION_CREATE_WG_ONE) {
            updateAppWidget(context)
        }
    }
}
