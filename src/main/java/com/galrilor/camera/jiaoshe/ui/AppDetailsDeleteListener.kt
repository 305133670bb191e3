/*
 * Opens the system app-details settings screen for this app's own package, addressed by a package:
 * URI, when the uninstall dialog reports a delete.
 */
package com.galrilor.camera.jiaoshe.ui

import android.content.Intent
import android.net.Uri

import com.galrilor.camera.jiaoshe.dialog.UninstallDialog

class AppDetailsDeleteListener(private val activity: BaseMainActivity) : UninstallDialog.DeleteListener{
    override fun delete() {
        val uri = Uri.parse("package:${activity.packageName}")
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri)
        activity.startActivity(intent)
    }
}
