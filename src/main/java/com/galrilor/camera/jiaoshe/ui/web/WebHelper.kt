package com.galrilor.camera.jiaoshe.ui.web

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Opens web pages: showWeb any address in H5Activity, showWeb1 an agreement (by its key) in
 * UserActivity.
 */
object WebHelper {

    fun showWeb(activity: Activity, url: String, title: String) {
        activity.startActivity(Intent(activity, H5Activity::class.java).putExtra("url", url).putExtra("title", title))
    }

    fun showWeb1(context: Context, key: String, title: String, type: Int = 0) {
        val intent = Intent(context, UserActivity::class.java)
            .putExtra("url", key).putExtra("title", title).putExtra("type", type)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Told when a page loads; H5Activity holds one. */
    interface WebLoadCallBack
}
