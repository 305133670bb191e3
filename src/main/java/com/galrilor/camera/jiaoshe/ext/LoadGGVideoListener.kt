/*
 * Listens to AdTipDialog: closing cancels pending posts on newHandlerFull and continues, while
 * clicking loads a video through LuckWorkImpl with a 10-second fallback.
 */
package com.galrilor.camera.jiaoshe.ext

import android.app.Activity

import com.galrilor.camera.jiaoshe.dialog.AdTipDialog

class LoadGGVideoListener(private val then: (() -> Unit)?, private val activity: Activity) : AdTipDialog.Listener {
    override fun onClose() {
        newHandlerFull.removeCallbacksAndMessages(null)
        then?.invoke()
    }

    override fun onClick() {
        val basisEntryByPID = BasisTaskImpl.getBasisEntryByPID(BasisTaskImpl.decryption(BasisTaskImpl.getFieldValue("BASIS_TWO")))
        LuckWorkImpl.loadV(activity, basisEntryByPID, true, LuckWorkImpl.createResourceCallback(
            Runnable {
                newHandlerFull.removeCallbacksAndMessages(null)
            },
            Runnable {
                newHandlerFull.removeCallbacksAndMessages(null)
                then?.invoke()
            }
        ))
        // The fallback runs then after 10 seconds unless the second callback, which clears
        // newHandlerFull, runs first.
        newHandlerFull.postDelayed({
            then?.invoke()
        }, 10000)
    }
}
