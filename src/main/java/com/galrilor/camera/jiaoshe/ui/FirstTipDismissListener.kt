/*
 * When the first-tip dialog closes, marks the activity closable and requests the interstitial with
 * index 1.
 */
package com.galrilor.camera.jiaoshe.ui

import com.galrilor.camera.jiaoshe.dialog.FirstTipDialog

class FirstTipDismissListener(private val activity: BaseMainActivity) :
    FirstTipDialog.DismissListener {
    override fun onDismiss() {
        activity.isClose = true
        activity.showInterstitial(1)
    }
}
